/*
 * Resettable parse state made of three text buffers plus depth and offset counters.
 */
package TelveTra;

public class ParseState implements Cloneable
{
	private TextBuffer2 prefix = new TextBuffer2();

	private TextBuffer2 suffix = new TextBuffer2();

	private TextBuffer2 label = new TextBuffer2();

	private int depth;

	private int offset;

	public ParseState()
	{
		reset();
	}

	/**
	 * Zeroes both counters and clears all three buffers; the constructor runs it too.
	 */
	public void reset()
	{
		depth = 0;
		offset = 0;
		prefix.clear();
		suffix.clear();
		label.clear();
	}

	public String getPrefix()
	{
		return prefix.getValue();
	}

	public void setPrefix(String value)
	{
		prefix.setValue(value);
	}

	public String getSuffix()
	{
		return suffix.getValue();
	}

	public void setSuffix(String value)
	{
		suffix.setValue(value);
	}

	public String getLabel()
	{
		return label.getValue();
	}

	public void setLabel(String value)
	{
		label.setValue(value);
	}

	public int getDepth()
	{
		return depth;
	}

	public void setDepth(int value)
	{
		depth = value;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone is shallow, so the copy shares the same three TextBuffer2 objects with the
		// original and a setter on either changes both.
		ParseState copy = (ParseState)super.clone();

		return copy;
	}
}
