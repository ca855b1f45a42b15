package TelveTra;

/**
 * An error in a script element, naming the element and where it stands.
 */
class ElementException extends ProcessingException
{
	/**
	 * transient: the element is not serialized and is null after deserialization.
	 */
	private final transient Element element;

	public ElementException(String code, String message, Element element)
	{
		// With a location the message ends in " (path:line)"; a null element leaves it as it is.
		super(code, element == null || element.location == null ? message : message + " (" + element.location + ")");
		this.element = element;
	}

	public Element getElement()
	{
		return element;
	}
}
