package TelveTra;

import java.util.Arrays;

final class ByteArrayUtil
{
	private ByteArrayUtil()
	{
	}

	/**
	 * A new array holding length bytes of data from offset.
	 */
	static byte[] copy(byte[] data, int offset, int length)
	{
		// An end past the length of data is padded with zeros, not refused.
		return Arrays.copyOfRange(data, offset, offset + length);
	}
}
