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
		// This takes bytes from offset up to offset + length; for example, 4 and 3 give indexes 4
		// to 6.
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

	/** A copy of this value that compares and hashes by content, to keep as a dictionary key. */
	public ValueBinary key()
	{
		// The clone lets the key survive later changes to the array this value shares.
		return new ValueBinary(bytes.clone());
	}

	public String toStringUsingUTF8()
	{
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * A value taken from the content of a Binary (its offset up to its limit). When reused is set
	 * the caller may change the buffer later, so the bytes are always copied; otherwise a buffer
	 * whose content is its whole array is taken as it is.
	 */
	public static class Raw extends ValueBinary
	{
		public Raw(Binary source, boolean reused)
		{
			// The whole array is shared only when the buffer is not reused; any slice, or a reused
			// buffer, is copied.
			super(!reused && source.offset() == 0 && source.limit() == source.array().length ? source.array()
					: source.getBytes(source.offset(), source.limit()));
		}
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality and hash go by content, so equal bytes make equal keys whatever array holds
		// them.
		return o instanceof ValueBinary && Arrays.equals(bytes, ((ValueBinary) o).bytes);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(bytes);
	}
}
