package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The state of the SNAPPY codec: decodes one raw Snappy block, or writes a byte array as one.
 */
public class SnappyState extends CodecState
{
	public void addStatusListener(StatusListener listener)
	{
		listen(listener);
	}

	/** Sets the one listener that receives the blocks of the next run. */
	public void setListener(StatusListener listener)
	{
		listenOnly(listener);
	}

	@Override
	protected InputStream decoder(InputStream source)
	{
		return new SnappyBlockInputStream(source);
	}

	/**
	 * Writes the input as a raw Snappy block: the varint length, then per 64 KB block the bytes as
	 * literals and, where four or more bytes repeat earlier ones of the block, as copies.
	 */
	@Override
	protected void encode() throws IOException
	{
		VarIntUtil.writeVarInt(input.length, output);
		// The table has 16384 slots, one per 14-bit hash, and each holds the last position seen
		// with that hash, or -1.
		int[] table = new int[1 << 14];
		for (int block = 0; block < input.length; block += 65536)
		{
			int end = Math.min(65536, input.length - block) + block;
			// Clearing the table per block keeps every candidate inside the current 64 KB. Offsets
			// therefore stay below 65536 and fit in two bytes.
			Arrays.fill(table, -1);
			int literal = block, i = block;
			// Four bytes must remain for the hash read.
			while (i + 4 <= end)
			{
				// The int multiply wraps, and >>> 18 keeps the top 14 bits as the table index.
				int h = (int) ByteUtils.readLittleEndian(input, i, 4) * 0x1e35a7bd >>> 18;
				int candidate = table[h];
				table[h] = i;
				int len = 0;
				if (candidate >= 0)
					while (i + len < end && input[candidate + len] == input[i + len])
						len++;
				// A hash collision or a short repeat gives len under 4, and those bytes stay in
				// the pending literal.
				if (len < 4)
				{
					i++;
					continue;
				}
				writeLiteral(literal, i - literal);
				writeCopy(i - candidate, len);
				i += len;
				literal = i;
			}
			// This flushes the bytes after the last copy; it writes nothing if a copy ended
			// exactly at the block end.
			writeLiteral(literal, end - literal);
		}
	}

	/** A literal element: its length - 1 in the tag or in one or two bytes after it, then the bytes. */
	private void writeLiteral(int start, int len) throws IOException
	{
		if (len == 0)
			return;
		int n = len - 1;
		// A block holds at most 65536 bytes, so n never exceeds 65535, and the two-byte form
		// always suffices.
		if (n < 60)
		{
			output.write(n << 2);
		}
		else if (n < 256)
		{
			output.write(60 << 2);
			output.write(n);
		}
		else
		{
			output.write(61 << 2);
			output.write(n & 0xFF);
			output.write(n >>> 8);
		}
		output.write(input, start, len);
	}

	/**
	 * Copy elements for a match: 4 to 11 bytes at an offset under 2048 in a 1-byte-offset copy, else
	 * copies of at most 64 bytes with a 2-byte offset (none left shorter than 4).
	 */
	private void writeCopy(int offset, int len) throws IOException
	{
		while (len > 0)
		{
			// Chunks never leave a remainder under 4. For example, 66 becomes 60 + 6, and 70
			// becomes 64 + 6.
			int n = len >= 68 ? 64 : len > 64 ? 60 : len;
			// Only the 1-byte-offset form can fit length 4 to 11 with an 11-bit offset.
			if (n < 12 && offset < 2048)
			{
				output.write(1 | (n - 4) << 2 | (offset >>> 8) << 5);
				output.write(offset & 0xFF);
			}
			else
			{
				output.write(2 | (n - 1) << 2);
				output.write(offset & 0xFF);
				output.write(offset >>> 8);
			}
			len -= n;
		}
	}
}
