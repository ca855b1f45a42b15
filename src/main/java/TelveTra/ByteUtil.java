package TelveTra;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte array helpers of the bundled library.
 */
final class ByteUtil
{
	private ByteUtil()
	{
	}

	/** A copy of length bytes of the data from the offset. */
	static byte[] copyRange(byte[] data, int offset, int length)
	{
		// An end past the array gives zero bytes for the rest, as Arrays.copyOfRange pads.
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	/** The UTF-8 bytes of the text; null gives no bytes. */
	static byte[] encode(String text)
	{
		return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
	}
}
