package TelveTra;

/**
 * This interface defines an event sink.
 *
 */
public interface EventSink3  
{
	/**
	 * Event callback method
	 * @param eventId event identifier
	 * @param eventName event name
	 */
	void onEvent(int eventId, String eventName);
	
	/**
	 * Event-with-attributes callback method 
	 * @param eventId event identifier
	 * @param eventName event name
	 * @param attributeName attribute name
	 * @param attributeValue attribute value
	 */
	void onRecord(String eventId, String eventName, String attributeName, String attributeValue);
	
	/**
	 * Event-with-attributes callback method (binary values)
	 * @param eventId event identifier
	 * @param eventName event name
	 * @param attributeName attribute name
	 * @param attributeValue attribute value
	 */
	void onBinaryRecord(String eventId, String eventName, String attributeName, byte[] attributeValue);
}
