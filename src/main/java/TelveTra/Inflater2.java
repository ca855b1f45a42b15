package TelveTra;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates raw deflate data (RFC 1951, no header). Corrupt data fails with a ChecksumException.
 */
class Inflater2
{
	/**
	 * nowrap: raw deflate, with no zlib header or checksum of its own.
	 */
	private final Inflater inflater = new Inflater(true);

	public void setInput(byte[] data, int offset, int length)
	{
		inflater.setInput(data, offset, length);
	}

	public int inflate(byte[] target, int offset, int length)
	{
		try
		{
			return inflater.inflate(target, offset, length);
		}
		catch (DataFormatException ex)
		{
			// Unchecked, so callers of inflate declare nothing and corrupt data fails at once.
			throw new ChecksumException(102, "Invalid deflate data: " + ex.getMessage());
		}
	}

	/**
	 * Input bytes still to inflate; once the deflate data has ended, the bytes after it are not
	 * counted (see getTrailing).
	 */
	public int getRemaining()
	{
		return inflater.finished() ? 0 : inflater.getRemaining();
	}

	/**
	 * Input bytes given but not used, such as those after the end of the deflate data.
	 */
	public int getTrailing()
	{
		return inflater.getRemaining();
	}

	public boolean needsInput()
	{
		return inflater.needsInput();
	}

	public boolean finished()
	{
		return inflater.finished();
	}
}
