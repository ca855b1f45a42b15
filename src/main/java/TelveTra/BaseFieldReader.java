package TelveTra;

import java.io.IOException;

/**
 * Reads the values (or levels) of one page, one after another, in the page's encoding. A reader
 * is bound to the page's bytes first; each read moves on by one value. Readers support the reads
 * of the column types they decode.
 */
public abstract class BaseFieldReader
{
	/** Starts reading valueCount values from offset (relative to the start of page). */
	public abstract void bind(int valueCount, Binary page, int offset) throws IOException;

	/** The offset, relative to the page's start, just past the bound values. */
	public abstract int length();

	protected IllegalStateException unsupported(String what)
	{
		return new IllegalStateException(getClass().getSimpleName() + " can't read " + what);
	}

	public ValueBinary readNext() throws Exception
	{
		throw unsupported("binary values");
	}

	public String readString() throws Exception
	{
		return readNext().toStringUsingUTF8();
	}

	public int readInt() throws Exception
	{
		throw unsupported("int values");
	}

	public long readLong() throws Exception
	{
		throw unsupported("long values");
	}

	public float readFloat() throws Exception
	{
		throw unsupported("float values");
	}

	public double readDouble() throws Exception
	{
		throw unsupported("double values");
	}

	public boolean readBoolean() throws Exception
	{
		throw unsupported("boolean values");
	}
}
