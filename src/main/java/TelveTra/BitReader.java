package TelveTra;

import java.io.IOException;

/**
 * Reads a Zstd bit stream backwards: the stream is written forwards and read from its last byte,
 * whose highest set bit marks the end. Up to 64 bits are held at once and refilled by reload.
 */
final class BitReader
{
	private final byte[] data;
	private final int start;
	private final int end;
	private int current;
	private long bits;
	private int bitsConsumed;

	BitReader(byte[] data, int offset, int length)
	{
		this.data = data;
		this.start = offset;
		this.end = offset + length;
	}

	/**
	 * Loads the last bytes and skips the padding above the end mark.
	 */
	void initialize() throws IOException
	{
		if (end - start < 1 || end > data.length)
		{
			throw new IOException("Input stream is corrupted, bit stream is empty");
		}
		int lastByte = data[end - 1] & 0xFF;
		if (lastByte == 0)
		{
			throw new IOException("Input stream is corrupted, bit stream end mark not present");
		}
		// The zero bits above the end mark, and the mark itself, count as already read.
		bitsConsumed = 8 - ByteUtils.highestBitIndex(lastByte);
		int size = end - start;
		if (size >= 8)
		{
			current = end - 8;
			bits = ByteUtils.readLittleEndian(data, current, 8);
		}
		else
		{
			current = start;
			bits = ByteUtils.readLittleEndian(data, start, size);
			// A stream under 8 bytes sits in the low bytes, and the missing high bytes count as
			// read: 3 bytes add 40 bits.
			bitsConsumed += (8 - size) * 8;
		}
	}

	void loadTrailer() throws IOException
	{
		initialize();
	}

	long peekBits(int count)
	{
		if (bitsConsumed >= 64)
		{
			return 0;
		}
		// Shifting in two steps makes count 0 give 0; a single shift by 64 would leave the value
		// unchanged in Java.
		return ((bits << bitsConsumed) >>> 1) >>> (63 - count);
	}

	long readBits(int count)
	{
		long value = peekBits(count);
		bitsConsumed += count;
		return value;
	}

	void skipBits(int count)
	{
		bitsConsumed += count;
	}

	/**
	 * Refills the bit container. Returns true while more input lies before the loaded bytes, and
	 * false once the start of the stream is reached or more bits were read than the stream holds.
	 */
	boolean reload()
	{
		// Past 64 the reader has overrun the stream, so nothing more is loaded.
		if (bitsConsumed > 64 || current == start)
		{
			return false;
		}
		int bytes = bitsConsumed >>> 3;
		if (current >= start + 8)
		{
			if (bytes > 0)
			{
				current -= bytes;
				bits = ByteUtils.readLittleEndian(data, current, 8);
			}
			// Only whole bytes are stepped back; the leftover bit count within a byte stays.
			bitsConsumed &= 7;
		}
		else if (current - bytes < start)
		{
			bytes = current - start;
			current = start;
			bitsConsumed -= bytes * 8;
			// The stream has at least 8 bytes here, since shorter ones start with current at
			// start. False means no input is left, though loaded bits may be.
			bits = ByteUtils.readLittleEndian(data, start, 8);
			return false;
		}
		else
		{
			current -= bytes;
			bitsConsumed -= bytes * 8;
			bits = ByteUtils.readLittleEndian(data, current, 8);
		}
		return true;
	}

	boolean advance()
	{
		return reload();
	}

	/**
	 * True when more bits were read than the stream holds.
	 */
	boolean isEndOfStream()
	{
		return bitsConsumed > 64;
	}

	/**
	 * True when every bit of the stream has been read, and no more.
	 */
	boolean isExhausted()
	{
		return current == start && bitsConsumed == 64;
	}
}
