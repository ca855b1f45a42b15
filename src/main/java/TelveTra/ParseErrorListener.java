package TelveTra;

/**
 * Told of the errors met while text is parsed or written, by code and message.
 */
interface ParseErrorListener
{
	void onError(int code, String message);
}
