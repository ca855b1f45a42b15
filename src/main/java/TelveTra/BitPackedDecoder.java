package TelveTra;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the RLE/bit-packed hybrid encoding of levels and dictionary ids, at bit widths 0 to 32:
 * runs of a header varint, then either one repeated value (RLE, in ceil(width/8) bytes) or groups
 * of eight bit-packed values (width bytes each group, least significant bit first).
 */
public class BitPackedDecoder
{
	private final int bitWidth;
	private final InputStream in;
	private final PackedValueBuffer unpacker;
	private boolean rle;
	private int count;
	private int value;
	private int[] packed;

	public BitPackedDecoder(int bitWidth, InputStream in)
	{
		if (bitWidth < 0 || bitWidth > 32)
			throw new IllegalArgumentException("bit width must be 0 to 32, not " + bitWidth);
		this.bitWidth = bitWidth;
		this.in = in;
		if (bitWidth == 1)
			unpacker = new BitPackedBooleans();
		else if (bitWidth >= 2 && bitWidth <= 8)
			unpacker = new BitUnpacker(bitWidth);
		else
			unpacker = null;
		if (unpacker != null)
			unpacker.allocate(16);
	}

	/** The next value. */
	public int readInt() throws IOException
	{
		// Width 0 stores no bytes, and every value is 0.
		if (bitWidth == 0)
			return 0;
		if (count == 0)
			readRun();
		count--;
		// count is the number left, so the first value read is packed[0]: with 16 packed, count is
		// 15 after the decrement, which gives index 0.
		return rle ? value : packed[packed.length - 1 - count];
	}

	private void readRun() throws IOException
	{
		int header = readVarInt();
		// A low header bit of 0 means RLE, with the run length in the other bits; 1 means
		// bit-packed, with the group count.
		rle = (header & 1) == 0;
		if (rle)
		{
			count = header >>> 1;
			int v = 0;
			// The repeated value is little-endian: width 12 takes 2 bytes.
			for (int i = 0, bytes = (bitWidth + 7) / 8; i < bytes; i++)
				v |= readByte() << (8 * i);
			value = v;
		}
		else
		{
			int groups = header >>> 1;
			count = groups * 8;
			packed = new int[count];
			byte[] group = new byte[bitWidth + 1];
			for (int g = 0; g < groups; g++)
			{
				// The last group may be cut short at the end of the data; its missing bytes are 0.
				int n = 0;
				while (n < bitWidth)
				{
					int r = in.read(group, n, bitWidth - n);
					if (r < 0)
						break;
					n += r;
				}
				for (int i = n; i < group.length; i++)
					group[i] = 0;
				unpack(group, g * 8);
			}
		}
		// An empty run is skipped by reading the next one.
		if (count == 0)
			readRun();
	}

	private void unpack(byte[] group, int start)
	{
		if (unpacker != null)
		{
			unpacker.unpack(group, 0, 0);
			for (int i = 0; i < 8; i++)
				packed[start + i] = unpacker.get(i);
			return;
		}
		// Widths 9 to 32: at most 39 bits are held at once, so a long holds them.
		long buffer = 0;
		int bits = 0;
		int pos = 0;
		long mask = (1L << bitWidth) - 1;
		for (int i = 0; i < 8; i++)
		{
			while (bits < bitWidth)
			{
				buffer |= (long) (group[pos++] & 0xFF) << bits;
				bits += 8;
			}
			packed[start + i] = (int) (buffer & mask);
			buffer >>>= bitWidth;
			bits -= bitWidth;
		}
	}

	private int readByte() throws IOException
	{
		int b = in.read();
		if (b < 0)
			throw new EOFException("RLE/bit-packed data ends too early");
		return b;
	}

	private int readVarInt() throws IOException
	{
		int result = 0;
		// At most five bytes of seven bits each; a longer header is refused.
		for (int shift = 0; shift < 35; shift += 7)
		{
			int b = readByte();
			result |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0)
				return result;
		}
		throw new IOException("RLE/bit-packed run header too long");
	}
}
