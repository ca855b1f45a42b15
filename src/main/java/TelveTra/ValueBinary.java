package TelveTra;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One binary value (BYTE_ARRAY, FIXED_LEN_BYTE_ARRAY or INT96), copied out of its page.
 */
public class ValueBinary
{
	private final byte[] bytes;

	public ValueBinary(byte[] bytes)
	{
		this.bytes = bytes;
	}

	/** The length bytes at an absolute offset of a Binary's backing array. */
	public static ValueBinary create(Binary source, int offset, int length)
	{
		return new ValueBinary(source.getBytes(offset, offset + length));
	}

	public byte[] getBytes()
	{
		return bytes;
	}

	public int size()
	{
		return bytes.length;
	}

	/** A key that compares and hashes by content, for dictionaries. */
	public String key()
	{
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	public String toStringUsingUTF8()
	{
		return new String(bytes, StandardCharsets.UTF_8);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ValueBinary && Arrays.equals(bytes, ((ValueBinary) o).bytes);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(bytes);
	}
}
