/*
 * Decodes PLAIN values from the page slice that bind sets, moving one cursor over the page's
 * shared array up to its limit. need checks every read against that limit, floats and doubles
 * reuse the integer reads' bits, and booleans advance the cursor only after eight bits.
 */
package TelveTra;

import java.io.IOException;

/**
 * Reads PLAIN-encoded values: little-endian INT32, INT64, FLOAT and DOUBLE, 12-byte INT96,
 * length-prefixed BYTE_ARRAY and bit-packed BOOLEAN.
 */
public class PlainReader extends BaseFieldReader
{
	private final String physicalType;
	private byte[] data;
	private int start;
	private int position;
	private int end;
	private int bitIndex;

	public PlainReader(String physicalType)
	{
		this.physicalType = physicalType;
	}

	@Override
	public void bind(int valueCount, Binary page, int offset) throws IOException
	{
		this.data = page.getData();
		this.start = page.getOffset();
		this.position = start + offset;
		this.end = page.limit();
		this.bitIndex = 0;
	}

	@Override
	public int length()
	{
		// Bytes used since the page start, counting a partly read boolean byte as whole: three
		// booleans read from offset 0 leave position at start and bitIndex at 3, giving 1.
		return (bitIndex > 0 ? position + 1 : position) - start;
	}

	private void need(int n) throws IOException
	{
		if (position + n > end)
			throw new IOException("PLAIN " + physicalType + " data ends too early");
	}

	@Override
	public int readInt() throws Exception
	{
		need(4);
		int v = BytesUtil.getInt(data, position);
		position += 4;
		return v;
	}

	@Override
	public long readLong() throws Exception
	{
		need(8);
		long v = BytesUtil.getLong(data, position);
		position += 8;
		return v;
	}

	@Override
	public float readFloat() throws Exception
	{
		return Float.intBitsToFloat(readInt());
	}

	@Override
	public double readDouble() throws Exception
	{
		return Double.longBitsToDouble(readLong());
	}

	@Override
	public boolean readBoolean() throws Exception
	{
		need(1);
		// Bits are taken lowest first, so the byte 0x05 reads true, false, true.
		boolean v = ((data[position] >> bitIndex) & 1) == 1;
		if (++bitIndex == 8)
		{
			bitIndex = 0;
			position++;
		}
		return v;
	}

	@Override
	public ValueBinary readNext() throws Exception
	{
		int length;
		// INT96 values are a fixed 12 bytes with no prefix; every other type reads a 4-byte length
		// first.
		if ("INT96".equals(physicalType))
			length = 12;
		else
			length = readInt();
		need(length);
		ValueBinary v = new ValueBinary(java.util.Arrays.copyOfRange(data, position, position + length));
		position += length;
		return v;
	}
}
