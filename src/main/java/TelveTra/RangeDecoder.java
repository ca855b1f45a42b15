package TelveTra;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * LZMA range decoder reading from a stream: a zero byte, four bytes of code, then one byte each
 * time the range drops below 2^24.
 */
final class RangeDecoder extends RangeCoderBase
{
	private final DataInputStream in;
	private int range;
	private int code;

	RangeDecoder(InputStream input) throws IOException
	{
		in = new DataInputStream(input);
		start();
	}

	/**
	 * Reads the start of a range-coded piece; LZMA2 starts one per chunk on the same input.
	 */
	void start() throws IOException
	{
		// A nonzero first byte is rejected before any code byte is read.
		if (in.readUnsignedByte() != 0x00)
		{
			throw new CorruptDataException();
		}
		code = in.readInt();
		// Range starts with all 32 bits set, and the int arithmetic treats it as unsigned from
		// here on.
		range = 0xFFFFFFFF;
	}

	boolean isFinished()
	{
		return code == 0;
	}

	void normalize() throws IOException
	{
		// Once range falls below 2^24, one byte is shifted into code. decodeBit and
		// decodeDirectBits call this before each bit.
		if ((range & TOP_MASK) == 0)
		{
			code = (code << SHIFT_BITS) | in.readUnsignedByte();
			range <<= SHIFT_BITS;
		}
	}

	int decodeBit(short[] probs, int index) throws IOException
	{
		normalize();
		int prob = probs[index];
		int bound = (range >>> BIT_MODEL_TOTAL_BITS) * prob;
		// compared unsigned
		if ((code ^ 0x80000000) < (bound ^ 0x80000000))
		{
			range = bound;
			// After a 0 the probability moves 1/32 of the way toward 2048. For example, 1024
			// becomes 1024 + 32 = 1056.
			probs[index] = (short) (prob + ((BIT_MODEL_TOTAL - prob) >>> MOVE_BITS));
			return 0;
		}
		range -= bound;
		code -= bound;
		// After a 1 it moves 1/32 of the way toward 0. For example, 1024 becomes 1024 - 32 = 992.
		probs[index] = (short) (prob - (prob >>> MOVE_BITS));
		return 1;
	}

	/**
	 * Decodes log2(probs.length) bits, most significant first.
	 */
	int decodeBitTree(short[] probs) throws IOException
	{
		int symbol = 1;
		do
		{
			symbol = (symbol << 1) | decodeBit(probs, symbol);
		}
		while (symbol < probs.length);
		// symbol ends in [length, 2 * length), so subtracting length drops the leading 1. With
		// length 8, three bits are decoded.
		return symbol - probs.length;
	}

	/**
	 * Decodes log2(probs.length) bits, least significant first.
	 */
	int decodeReverseBitTree(short[] probs) throws IOException
	{
		int symbol = 1;
		int i = 0;
		int result = 0;
		do
		{
			int bit = decodeBit(probs, symbol);
			symbol = (symbol << 1) | bit;
			result |= bit << i++;
		}
		while (symbol < probs.length);
		return result;
	}

	int decodeDirectBits(int count) throws IOException
	{
		int result = 0;
		do
		{
			normalize();
			range >>>= 1;
			// t is the sign bit of code - range. If it is 1 the bit is 0 and code is kept; if it
			// is 0, the mask t - 1 is all ones and range is subtracted.
			int t = (code - range) >>> 31;
			code -= range & (t - 1);
			result = (result << 1) | (1 - t);
		}
		while (--count != 0);
		return result;
	}
}
