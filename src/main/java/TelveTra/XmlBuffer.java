package TelveTra;

/**
 * A UTF-8 text buffer used for XML text and XPath expressions being built.
 */
public class XmlBuffer extends ByteStringBuilder
{
	public void setText(String text)
	{
		// Clears first, so the text replaces the buffer's contents instead of extending them.
		clear();
		appendString(text);
	}

	public String getText()
	{
		return toText();
	}

	public void append(String text)
	{
		appendString(text);
	}
}
