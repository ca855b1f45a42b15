package TelveTra;

/**
 * Told of the errors a component meets without stopping it.
 */
interface ErrorListener
{
	void onError(Exception error);

	/** A numbered error (a line or an error code) with its message. */
	default void onError(int code, String message)
	{
		// The number becomes the error's code as text, e.g. 42 as "42".
		onError(new ProcessingException(String.valueOf(code), message));
	}
}
