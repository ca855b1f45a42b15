package TelveTra;

import java.io.InputStream;

/**
 * Reads a range of a Binary's bytes as a stream.
 */
public class ByteRangeInputStream extends InputStream
{
	private final byte[] data;
	private int position;
	private final int end;

	/** The range starts offset bytes past the Binary's own start. */
	public ByteRangeInputStream(Binary source, int offset, int length)
	{
		this.data = source.getData();
		// offset counts from the start of the Binary; a length past its limit is cut short.
		this.position = source.getOffset() + offset;
		this.end = Math.min(this.position + length, source.limit());
	}

	@Override
	public int read()
	{
		return position < end ? data[position++] & 0xFF : -1;
	}

	@Override
	public int read(byte[] b, int off, int len)
	{
		// A zero-length read returns 0 even at the end, as InputStream requires.
		if (len == 0)
			return 0;
		if (position >= end)
			return -1;
		int n = Math.min(len, end - position);
		System.arraycopy(data, position, b, off, n);
		position += n;
		return n;
	}

	@Override
	public int available()
	{
		return end - position;
	}
}
