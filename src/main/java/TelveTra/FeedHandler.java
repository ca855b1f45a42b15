package TelveTra;

/**
 * Receives the events of an XmlParser as it reads a document, in document order.
 */
interface FeedHandler
{
	void onStartElement(String namespace, String localName, String qName, boolean isEmpty);

	void onEndElement(String namespace, String localName, String qName, boolean isEmpty);

	void onText(String text);

	void onComment(String text);

	void onPi(String text);

	void onStartCdata(String text);

	void onEndCdata(String text);

	void onDoctype(String name, String[] ids);

	void onEntity(String name);

	void onAttributeType(String name, String type);

	void onNotation(String name, String id);

	/**
	 * A parse error arrives as an event at its line, like the other events, not as an exception.
	 */
	void onError(int lineNo, String errMsg);
}
