package TelveTra;

import java.io.IOException;

/**
 * Reads DELTA_BINARY_PACKED INT32 and INT64 values: a header (block size, miniblocks per block,
 * value count, first value), then blocks of a minimum delta, one bit width per miniblock and the
 * miniblocks' deltas bit-packed least significant bit first. The values are decoded when bound.
 */
public class DeltaBinaryPackedReader extends BaseFieldReader
{
	private long[] values;
	private int index;
	private int start;
	private int end;

	@Override
	public void bind(int valueCount, Binary page, int offset) throws IOException
	{
		// start is the page's start, not start + offset, so length() counts the offset bytes too.
		start = page.getOffset();
		int[] position = { start + offset };
		values = decode(page.getData(), position, page.limit());
		end = position[0];
		index = 0;
	}

	@Override
	public int length()
	{
		return end - start;
	}

	@Override
	public int readInt() throws Exception
	{
		// Keeps the low 32 bits, so INT32 deltas that wrapped in long come out right.
		return (int) readLong();
	}

	@Override
	public long readLong() throws Exception
	{
		if (index >= values.length)
			throw new IOException("DELTA_BINARY_PACKED data holds only " + values.length + " values");
		return values[index++];
	}

	/**
	 * Decodes one DELTA_BINARY_PACKED run starting at position[0] of data; position[0] is left
	 * just past the last miniblock that holds values.
	 */
	static long[] decode(byte[] data, int[] position, int limit) throws IOException
	{
		int blockSize = (int) readVarLong(data, position, limit);
		int miniblocks = (int) readVarLong(data, position, limit);
		int total = (int) readVarLong(data, position, limit);
		long[] out = new long[total];
		if (total == 0)
		{
			// An empty run still carries its first value; reading it leaves position past the
			// header.
			readVarLong(data, position, limit);
			return out;
		}
		// Checked only for a run that holds values.
		if (miniblocks <= 0 || blockSize % miniblocks != 0)
			throw new IOException("DELTA_BINARY_PACKED header is malformed");
		int perMiniblock = blockSize / miniblocks;
		// The first value is zigzag encoded, like the deltas.
		out[0] = zigzag(readVarLong(data, position, limit));
		int count = 1;
		while (count < total)
		{
			long minDelta = zigzag(readVarLong(data, position, limit));
			int[] widths = new int[miniblocks];
			for (int m = 0; m < miniblocks; m++)
			{
				// The widths of every miniblock are present, also of those after the last value.
				need(position[0], 1, limit);
				widths[m] = data[position[0]++] & 0xFF;
			}
			// Miniblocks after the last value are not read, and their bytes are not skipped.
			for (int m = 0; m < miniblocks && count < total; m++)
			{
				int width = widths[m];
				if (width > 64)
					throw new IOException("DELTA_BINARY_PACKED bit width " + width + " is over 64");
				// The whole miniblock must be present even when partly used: 32 values at width 3
				// take 12 bytes.
				int bytes = perMiniblock * width / 8;
				need(position[0], bytes, limit);
				int bitPos = position[0] * 8;
				for (int i = 0; i < perMiniblock && count < total; i++, bitPos += width)
				{
					// Long addition wraps on overflow.
					out[count] = out[count - 1] + minDelta + unpack(data, bitPos, width);
					count++;
				}
				position[0] += bytes;
			}
		}
		return out;
	}

	/** The width bits starting at bit bitPos of data, least significant bit first. */
	private static long unpack(byte[] data, int bitPos, int width)
	{
		long v = 0;
		for (int done = 0; done < width; )
		{
			int b = bitPos + done;
			int shift = b & 7;
			// Bits taken from one byte: at shift 5 with 10 bits still to read, take is 3.
			int take = Math.min(8 - shift, width - done);
			long bits = ((data[b >>> 3] & 0xFF) >>> shift) & ((1 << take) - 1);
			v |= bits << done;
			done += take;
		}
		return v;
	}

	private static long zigzag(long n)
	{
		// 0 gives 0, 1 gives -1, 2 gives 1, 3 gives -2.
		return (n >>> 1) ^ -(n & 1);
	}

	private static long readVarLong(byte[] data, int[] position, int limit) throws IOException
	{
		long result = 0;
		// At most 10 bytes; bits past 64 in the tenth are lost, and an eleventh byte is rejected.
		for (int shift = 0; shift < 70; shift += 7)
		{
			need(position[0], 1, limit);
			int b = data[position[0]++] & 0xFF;
			result |= (long) (b & 0x7F) << shift;
			if ((b & 0x80) == 0)
				return result;
		}
		throw new IOException("DELTA_BINARY_PACKED varint too long");
	}

	private static void need(int position, int n, int limit) throws IOException
	{
		if (position + n > limit)
			throw new IOException("DELTA_BINARY_PACKED data ends too early");
	}
}
