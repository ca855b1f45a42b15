package TelveTra;

/**
 * What a schema element of a file's footer stands for, by its converted type.
 */
class SchemaTypes
{
	/** A group holding a list (converted type LIST). */
	static boolean isListType(SchemaElement element)
	{
		// A null element is never a list; the converted type is compared ignoring case.
		return element != null && "LIST".equalsIgnoreCase(element.convertedType);
	}

	/** A group holding a map (converted type MAP or MAP_KEY_VALUE). */
	static boolean isMapType(SchemaElement element)
	{
		// Both map spellings count, in any case.
		return element != null && ("MAP".equalsIgnoreCase(element.convertedType) || "MAP_KEY_VALUE".equalsIgnoreCase(element.convertedType));
	}
}
