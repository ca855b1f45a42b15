package TelveTra;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Little-endian reads from byte arrays and streams, and the bit helpers of the Zstd decoders.
 */
final class ByteUtils
{
	private ByteUtils()
	{
	}

	/**
	 * Reads count bytes (at most 8) little-endian from data at offset. Bytes past the end of the
	 * array read as 0, so table readers may look a few bytes ahead of their input.
	 */
	static long readLittleEndian(byte[] data, int offset, int count)
	{
		long value = 0;
		for (int i = 0; i < count; i++)
		{
			int index = offset + i;
			// Indexes outside the array, below 0 too, are skipped instead of throwing.
			if (index >= 0 && index < data.length)
			{
				// Long shifts use only six bits, so a count above 8 would fold bytes onto the low
				// ones.
				value |= (long) (data[index] & 0xFF) << (8 * i);
			}
		}
		return value;
	}

	static long readLong(byte[] data, int offset, int count)
	{
		return readLittleEndian(data, offset, count);
	}

	/**
	 * Reads one byte as 0..255; the end of the stream is an error.
	 */
	static int readByte(InputStream in) throws IOException
	{
		int value = in.read();
		if (value < 0)
		{
			throw new EOFException("Unexpected end of stream");
		}
		return value;
	}

	/**
	 * Reads count bytes (at most 8) little-endian from the stream.
	 */
	static long readUnsigned(InputStream in, int count) throws IOException
	{
		long value = 0;
		for (int i = 0; i < count; i++)
		{
			value |= (long) readByte(in) << (8 * i);
		}
		return value;
	}

	static int readInt(InputStream in) throws IOException
	{
		// The cast keeps 32 bits; a top byte of 0x80 or more gives a negative int.
		return (int) readUnsigned(in, 4);
	}

	/**
	 * Skips count bytes and returns how many were skipped, fewer only when the stream ends.
	 */
	static int skip(InputStream in, int count) throws IOException
	{
		int skipped = 0;
		while (skipped < count)
		{
			long n = in.skip(count - skipped);
			// skip may return 0 before the end; reading one byte tells a stall from the end.
			if (n <= 0)
			{
				if (in.read() < 0)
				{
					break;
				}
				n = 1;
			}
			skipped += (int) n;
		}
		return skipped;
	}

	/**
	 * Index of the highest set bit, -1 for 0.
	 */
	static int highestBitIndex(int value)
	{
		// 0 has 32 leading zeros, giving -1; a negative value gives 31.
		return 31 - Integer.numberOfLeadingZeros(value);
	}

	static boolean isPowerOfTwo(int value)
	{
		return value > 0 && (value & (value - 1)) == 0;
	}
}
