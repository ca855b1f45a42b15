package TelveTra;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A piece of text that can also hold a stack of texts: {@link #push} starts a new entry, the
 * top entry is the current text, {@link #append} extends it.
 */
public class TextBuffer2
{
	private final List<StringBuilder> entries = new ArrayList<StringBuilder>();

	public static String format(String pattern, Object... args)
	{
		return String.format(pattern, args);
	}

	private StringBuilder top()
	{
		// The first entry is made here when the stack is empty, so append never fails on an empty
		// buffer.
		if (entries.isEmpty())
		{
			entries.add(new StringBuilder());
		}
		return entries.get(entries.size() - 1);
	}

	public void push(String value)
	{
		// A null is pushed as an empty entry.
		entries.add(new StringBuilder(value == null ? "" : value));
	}

	/** The top entry, or null when nothing was pushed. */
	public String peek()
	{
		// Null only when empty; getText gives "" instead.
		return entries.isEmpty() ? null : entries.get(entries.size() - 1).toString();
	}

	/** The number of entries. */
	public int size()
	{
		return entries.size();
	}

	public void append(String value)
	{
		top().append(value);
	}

	public void setText(String value)
	{
		// Drops the whole stack, leaving a single entry.
		entries.clear();
		push(value);
	}

	public void setValue(String value)
	{
		setText(value);
	}

	public String getText()
	{
		return entries.isEmpty() ? "" : peek();
	}

	public String getValue()
	{
		return getText();
	}

	/** A new buffer holding this one's value. */
	public TextBuffer2 copy()
	{
		TextBuffer2 buffer = new TextBuffer2();
		// Only the top text is copied, not the entries below it.
		buffer.setValue(getValue());
		return buffer;
	}

	public void clear()
	{
		entries.clear();
	}

	/** The length of the current text. */
	public int length()
	{
		return getText().length();
	}

	public boolean matches(String value)
	{
		// Ignores case; a null value gives false.
		return getText().equalsIgnoreCase(value);
	}

	public int toInt()
	{
		// Throws NumberFormatException on empty or non-numeric text.
		return Integer.parseInt(getText().trim());
	}

	public byte[] toBytes()
	{
		return getText().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public String toString()
	{
		return getText();
	}
}
