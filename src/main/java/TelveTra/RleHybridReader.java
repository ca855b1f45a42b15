package TelveTra;

import java.io.IOException;

/**
 * Reads RLE-encoded levels or booleans: a 4-byte little-endian length, then that many bytes of
 * the RLE/bit-packed hybrid at a fixed bit width. A width of 0 (a column with no levels of this
 * kind) takes no bytes and reads 0s.
 */
public class RleHybridReader extends BaseFieldReader
{
	private final int bitWidth;
	private BitPackedDecoder decoder;
	private int next;

	public RleHybridReader(int bitWidth)
	{
		this.bitWidth = bitWidth;
	}

	@Override
	public void bind(int valueCount, Binary page, int offset) throws IOException
	{
		if (bitWidth == 0)
		{
			// Width 0 reads nothing from the page, so the next field starts at offset.
			next = offset;
			decoder = new BitPackedDecoder(0, null);
			return;
		}
		int abs = page.getOffset() + offset;
		// The 4-byte length itself must fit before the page limit.
		if (abs + 4 > page.limit())
			throw new IOException("RLE data ends before its length");
		int length = BytesUtil.getInt(page.getData(), abs);
		// The next field starts after the prefix and its bytes: offset 10 with length 6 gives 20.
		next = offset + 4 + length;
		decoder = new BitPackedDecoder(bitWidth, new ByteRangeInputStream(page, offset + 4, length));
	}

	@Override
	public int length()
	{
		return next;
	}

	@Override
	public int readInt() throws Exception
	{
		return decoder.readInt();
	}

	@Override
	public boolean readBoolean() throws Exception
	{
		// Any nonzero value reads as true.
		return decoder.readInt() != 0;
	}
}
