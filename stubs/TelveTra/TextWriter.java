// Stand-in for the text writer engine StringEscaper wraps (the writer is not in this sample): it keeps the line break, indent and line prefix its facade gives it, answers them through configure, and reports a setting it does not know to the facade's error listener.
package TelveTra;

class TextWriter extends DefaultData
{
	private final ParseErrorListener listener;
	private String newLine = LINE_SEPARATOR;
	private String indent = "";
	private String prefix = "";

	public TextWriter(ParseErrorListener listener, Object owner)
	{
		super(owner);
		this.listener = listener;
	}

	public void setNewLine(String value)
	{
		newLine = value;
	}

	public void setIndent(String value)
	{
		indent = value;
	}

	public void setPrefix(String value)
	{
		prefix = value;
	}

	/** NewLine, Indent and Prefix are read ("Name") or set ("Name=Value"); other names go to the base. */
	@Override
	protected String processConfig(OptionKey option) throws ArchiveException
	{
		if (option.matches("NewLine"))
		{
			if (option.isQuery())
				return newLine;
			setNewLine(option.getValue());
		}
		else if (option.matches("Indent"))
		{
			if (option.isQuery())
				return indent;
			setIndent(option.getValue());
		}
		else if (option.matches("Prefix"))
		{
			if (option.isQuery())
				return prefix;
			setPrefix(option.getValue());
		}
		else
		{
			try
			{
				return super.processConfig(option);
			}
			catch (ArchiveException e)
			{
				if (listener != null)
					listener.onError(e.getCode(), e.getMessage());
			}
		}
		return "";
	}
}
