package TelveTra;

import java.io.DataInput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Little-endian integers and bit widths, as the Parquet format stores them.
 */
public class BytesUtil
{
	/** Reads a 4-byte little-endian int, as the footer length before the closing magic. */
	public static int readInt(DataInput in) throws IOException
	{
		int b0 = in.readUnsignedByte();
		int b1 = in.readUnsignedByte();
		int b2 = in.readUnsignedByte();
		int b3 = in.readUnsignedByte();
		// A top byte of 0x80 or more makes the int negative.
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}

	public static void writeInt(OutputStream out, int value) throws IOException
	{
		out.write(value & 0xFF);
		out.write((value >>> 8) & 0xFF);
		out.write((value >>> 16) & 0xFF);
		out.write((value >>> 24) & 0xFF);
	}

	/** The little-endian int at an offset of an array. */
	public static int getInt(byte[] bytes, int offset)
	{
		return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8) | ((bytes[offset + 2] & 0xFF) << 16)
				| ((bytes[offset + 3] & 0xFF) << 24);
	}

	/** The little-endian long at an offset of an array. */
	public static long getLong(byte[] bytes, int offset)
	{
		// The mask stops the low half's sign from filling the high 32 bits.
		return (getInt(bytes, offset) & 0xFFFFFFFFL) | ((long) getInt(bytes, offset + 4) << 32);
	}

	/** The nanoseconds of the day of an INT96 timestamp: its first 8 bytes. */
	public static long int96Nanos(byte[] int96)
	{
		return getLong(int96, 0);
	}

	/** The Julian day of an INT96 timestamp: its last 4 bytes. */
	public static int int96JulianDay(byte[] int96)
	{
		return getInt(int96, 8);
	}

	/** Writes a long as a zigzag varint (ULEB128 of the zigzag value), as delta encodings do. */
	public static void writeLong(long value, OutputStream out) throws IOException
	{
		// Zigzag maps 0, -1, 1, -2 to 0, 1, 2, 3; the arithmetic shift gives all ones for
		// negatives.
		long v = (value << 1) ^ (value >> 63);
		// Seven bits per byte, low bits first, with the high bit set on all but the last: 300
		// zigzags to 600 and writes 0xD8 0x04.
		while ((v & ~0x7FL) != 0)
		{
			out.write((int) ((v & 0x7F) | 0x80));
			v >>>= 7;
		}
		out.write((int) v);
	}

	/** The number of bits needed to hold values up to maxValue (0 for 0). */
	public static int bitWidth(int maxValue)
	{
		// 1 gives 1 and 255 gives 8; a negative value gives 32.
		return 32 - Integer.numberOfLeadingZeros(maxValue);
	}

	public static int leadingZeros(long value)
	{
		return Long.numberOfLeadingZeros(value);
	}
}
