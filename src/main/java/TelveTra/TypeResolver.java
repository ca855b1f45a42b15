package TelveTra;

/**
 * Finds the class behind a type name that a script or query names.
 */
interface TypeResolver
{
	/** Hears of a name that resolved in a doubtful way (for example under its base name). */
	void onWarning(String className, String baseName, String message) throws ProcessingException;

	/** The class of a name, or null; expectedCount tells which kind of type is wanted. */
	ResolvedItem resolveClass(String className, int expectedCount) throws ProcessingException;
}
