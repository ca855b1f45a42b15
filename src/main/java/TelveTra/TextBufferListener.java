package TelveTra;

/**
 * Receives the events of a TextBuffer as it reads a JSON document, in document order: each member
 * (or array item, named "") is an element whose scalar value, or whose container value given whole
 * when FireEventsOnBrackets is off, comes as characters.
 */
interface TextBufferListener
{
	void onStartDocument();

	void onStartElement(String name);

	void onCharacters(String text);

	void onEndElement(String name);

	void onComment(String text);

	/**
	 * TextBuffer never raises this event.
	 */
	void onInstruction(String text);

	void onEndDocument();

	/**
	 * A document that ends in an error gets this instead of onEndDocument.
	 */
	void onError(int code, String message);
}
