package TelveTra;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads DELTA_LENGTH_BYTE_ARRAY values (the lengths DELTA_BINARY_PACKED, then the bytes one after
 * another) and DELTA_BYTE_ARRAY values (the lengths of the prefixes shared with the value before,
 * DELTA_BINARY_PACKED, then the suffixes as DELTA_LENGTH_BYTE_ARRAY). The values are decoded when
 * bound.
 */
public class DeltaByteArrayReader extends BaseFieldReader
{
	private final boolean prefixed;
	private byte[][] values;
	private int index;
	private int start;
	private int end;

	/** prefixed: DELTA_BYTE_ARRAY rather than DELTA_LENGTH_BYTE_ARRAY. */
	public DeltaByteArrayReader(boolean prefixed)
	{
		this.prefixed = prefixed;
	}

	@Override
	public void bind(int valueCount, Binary page, int offset) throws IOException
	{
		byte[] data = page.getData();
		start = page.getOffset();
		int[] position = { start + offset };
		// Prefix lengths come first in the page; decode moves position, so this order must hold.
		long[] prefixes = prefixed ? DeltaBinaryPackedReader.decode(data, position, page.limit()) : null;
		long[] lengths = DeltaBinaryPackedReader.decode(data, position, page.limit());
		values = new byte[lengths.length][];
		// The suffix bytes start just past the last miniblock of the lengths.
		int p = position[0];
		for (int i = 0; i < lengths.length; i++)
		{
			int length = (int) lengths[i];
			if (length < 0 || p + length > page.limit())
				throw new IOException("DELTA_LENGTH_BYTE_ARRAY data ends too early");
			byte[] suffix = Arrays.copyOfRange(data, p, p + length);
			p += length;
			if (prefixed)
			{
				int shared = (int) prefixes[i];
				// A shared prefix needs a value before it at least that long; the first value can
				// share nothing.
				if (shared < 0 || (shared > 0 && (i == 0 || shared > values[i - 1].length)))
					throw new IOException("DELTA_BYTE_ARRAY prefix length " + shared + " is out of range");
				// Previous "apple", shared 3 and suffix "ly" give "apply", 3 + 2 = 5 bytes.
				byte[] value = new byte[shared + length];
				if (shared > 0)
					System.arraycopy(values[i - 1], 0, value, 0, shared);
				System.arraycopy(suffix, 0, value, shared, length);
				suffix = value;
			}
			values[i] = suffix;
		}
		// Just past the last suffix byte; length() counts from the page start.
		end = p;
		index = 0;
	}

	@Override
	public int length()
	{
		return end - start;
	}

	@Override
	public ValueBinary readNext() throws Exception
	{
		if (index >= values.length)
			throw new IOException("delta byte array data holds only " + values.length + " values");
		// Each read wraps the decoded array that the reader keeps.
		return new ValueBinary(values[index++]);
	}

	/** All values of the bound page, one after another. */
	byte[] concatenated()
	{
		int size = 0;
		for (byte[] v : values)
			size += v.length;
		byte[] all = new byte[size];
		int p = 0;
		for (byte[] v : values)
		{
			System.arraycopy(v, 0, all, p, v.length);
			p += v.length;
		}
		return all;
	}
}
