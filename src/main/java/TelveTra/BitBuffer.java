package TelveTra;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bit reader of the .Z (compress) code stream: codes are packed least significant bit first, and
 * they come in groups of eight codes of one width. When the width changes or the table is
 * cleared, flush drops the rest of the current group.
 */
class BitBuffer
{
	/**
	 * Unread bits, with the next code in the lowest bits; count says how many of them are valid.
	 */
	private long bits;
	private int count;
	private int width = 9;
	private int wanted;
	private long codesRead;
	private long skipBits;

	/**
	 * Bits ready to be read as codes.
	 */
	int available()
	{
		applySkip();
		return count;
	}

	/**
	 * True when fewer than width bits are ready, so more input has to be read.
	 */
	boolean canRead(int width)
	{
		// Kept for readFrom, which reads bytes until this many bits are ready.
		wanted = width;
		return available() < width;
	}

	/**
	 * Reads bytes until the wanted code width is ready; returns the bytes read, -1 at the end of
	 * the stream.
	 */
	int readFrom(InputStream in) throws IOException
	{
		int read = 0;
		// Stops at 56 valid bits so that the next byte still fits in the 64-bit buffer (56 + 8 =
		// 64).
		while ((skipBits > 0 || count < wanted) && count <= 56)
		{
			int b = in.read();
			if (b < 0)
			{
				return read > 0 ? read : -1;
			}
			bits |= (long) b << count;
			count += 8;
			read++;
			applySkip();
		}
		return read;
	}

	/**
	 * The caller makes sure width bits are ready (canRead, readFrom); count is not checked here.
	 */
	int readCode(int width)
	{
		applySkip();
		int code = (int) (bits & ((1L << width) - 1));
		bits >>>= width;
		count -= width;
		codesRead++;
		return code;
	}

	void setWidth(int width)
	{
		this.width = width;
	}

	/**
	 * Drops the codes left in the current group of eight.
	 */
	void flush()
	{
		// After 3 codes of width 9, 5 codes (45 bits) are dropped. The current width is used, so
		// flush runs before setWidth.
		long left = (8 - codesRead % 8) % 8;
		skipBits += left * width;
		codesRead = 0;
		applySkip();
	}

	private void applySkip()
	{
		int drop = (int) Math.min(skipBits, count);
		if (drop > 0)
		{
			// In Java a shift by 64 leaves a long unchanged, so a drop of 64 clears it instead.
			bits = drop == 64 ? 0 : bits >>> drop;
			count -= drop;
			skipBits -= drop;
		}
	}
}
