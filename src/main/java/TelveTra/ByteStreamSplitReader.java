package TelveTra;

import java.io.IOException;

/**
 * Reads BYTE_STREAM_SPLIT FLOAT, DOUBLE, INT32 and INT64 values: byte k of value i is at k * n + i,
 * n being the number of values, which is the data's length over the width.
 */
public class ByteStreamSplitReader extends BaseFieldReader
{
	private final int width;
	private byte[] data;
	private int pageStart;
	private int start;
	private int count;
	private int index;

	public ByteStreamSplitReader(int width)
	{
		this.width = width;
	}

	@Override
	public void bind(int valueCount, Binary page, int offset) throws IOException
	{
		data = page.getData();
		pageStart = page.getOffset();
		start = pageStart + offset;
		// Bytes past the last whole value are left out: 13 bytes of width 4 give 3 values.
		count = (page.limit() - start) / width;
		index = 0;
	}

	@Override
	public int length()
	{
		return start + count * width - pageStart;
	}

	private long next() throws IOException
	{
		if (index >= count)
			throw new IOException("BYTE_STREAM_SPLIT data holds only " + count + " values");
		// Byte k of the value sits count bytes after byte k - 1; the bytes join little-endian.
		long v = 0;
		for (int k = 0; k < width; k++)
			v |= (long) (data[start + k * count + index] & 0xFF) << (8 * k);
		index++;
		return v;
	}

	@Override
	public int readInt() throws Exception
	{
		// Keeps the low 32 bits, which is the whole value when the width is 4.
		return (int) next();
	}

	@Override
	public long readLong() throws Exception
	{
		return next();
	}

	@Override
	public float readFloat() throws Exception
	{
		return Float.intBitsToFloat((int) next());
	}

	@Override
	public double readDouble() throws Exception
	{
		return Double.longBitsToDouble(next());
	}
}
