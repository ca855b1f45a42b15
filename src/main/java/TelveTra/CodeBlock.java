package TelveTra;

/**
 * rsb:code: script source in another language, passed to that language's function when the
 * script runs. compiled is set once the source was taken into a script's source.
 */
class CodeBlock
{
	public boolean compiled = false;
	private final String source;

	public CodeBlock(Element element)
	{
		this.source = element.getText();
	}

	/** The block's source, each line after the first indented by indent when one is given. */
	public static String getSource(CodeBlock block, String indent)
	{
		if (indent == null)
			return block.source;
		// Only text after a newline is indented, so the first line stays as it is. For example,
		// "a\nb" with "  " gives "a\n  b".
		return block.source.replace("\n", "\n" + indent);
	}
}
