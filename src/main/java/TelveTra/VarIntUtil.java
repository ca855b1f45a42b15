/*
 * Static helpers over an OutputStream, plus the JDK's leading-zero counts.
 */
package TelveTra;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Unsigned varints (7 bits a byte, low group first) and little-endian fixed ints.
 */
public class VarIntUtil
{
	public static int leadingZeros32(int value)
	{
		return Integer.numberOfLeadingZeros(value);
	}

	public static int leadingZeros64(long value)
	{
		return Long.numberOfLeadingZeros(value);
	}

	public static void writeVarInt(int value, OutputStream out) throws IOException
	{
		// While bits above the low seven remain, each pass writes the low seven with the high bit
		// set; the unsigned shift ends a negative int after five bytes, and 300 gives 0xAC 0x02.
		while ((value & ~0x7F) != 0)
		{
			out.write((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		out.write(value);
	}

	public static void writeFixed32(OutputStream out, int value) throws IOException
	{
		BytesUtil.writeInt(out, value);
	}
}
