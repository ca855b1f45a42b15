package TelveTra;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * A growable array of bytes: appended to at the end, read and cut anywhere.
 */
public class ByteStack
{
	private byte[] data;

	private int count;

	public ByteStack()
	{
		this(256);
	}

	public ByteStack(int capacity)
	{
		// At least 16 bytes, even for a smaller or negative capacity.
		data = new byte[Math.max(capacity, 16)];
	}

	private void ensure(int extra)
	{
		if (count + extra > data.length)
		{
			// Doubles, or grows to the exact need when that is larger: 16 bytes with 10 used and
			// 40 added grow to 50.
			data = Arrays.copyOf(data, Math.max(data.length * 2, count + extra));
		}
	}

	public void append(byte value)
	{
		ensure(1);
		data[count++] = value;
	}

	public void add(byte value)
	{
		append(value);
	}

	public void append(byte[] bytes)
	{
		append(bytes, 0, bytes.length);
	}

	public void append(byte[] bytes, int offset, int length)
	{
		ensure(length);
		System.arraycopy(bytes, offset, data, count, length);
		count += length;
	}

	public void appendAll(byte[] bytes)
	{
		append(bytes);
	}

	public void addAll(byte[] bytes)
	{
		append(bytes);
	}

	public void push(byte[] bytes)
	{
		append(bytes);
	}

	/** Appends the lowest {@code width} bytes of a value, most significant first. */
	public void appendValue(int value, int width)
	{
		// Big-endian: width 2 with 0x1234 appends 0x12 then 0x34; width 0 appends nothing.
		for (int shift = (width - 1) * 8; shift >= 0; shift -= 8)
		{
			append((byte) (value >>> shift));
		}
	}

	public byte get(int index)
	{
		return byteAt(index);
	}

	public byte byteAt(int index)
	{
		// Bounded by count, not by the capacity of the array.
		if (index < 0 || index >= count)
		{
			throw new IndexOutOfBoundsException("Index " + index + " out of 0.." + count);
		}
		return data[index];
	}

	public int size()
	{
		return count;
	}

	public int length()
	{
		return count;
	}

	public int getLength()
	{
		return count;
	}

	/** The backing array itself; only the first {@link #size()} bytes are valid. */
	public byte[] array()
	{
		// Growth replaces the array, so a reference taken here goes stale after later appends.
		return data;
	}

	public byte[] buffer()
	{
		return data;
	}

	public byte[] getBuffer()
	{
		return data;
	}

	public byte[] toByteArray()
	{
		return Arrays.copyOf(data, count);
	}

	public byte[] getBytes()
	{
		return toByteArray();
	}

	/** A copy of the bytes from start (inclusive) to end (exclusive). */
	public byte[] copyRange(int start, int end)
	{
		if (start < 0 || end > count || start > end)
		{
			throw new IndexOutOfBoundsException("Range " + start + ".." + end + " out of 0.." + count);
		}
		return Arrays.copyOfRange(data, start, end);
	}

	public byte[] range(int start, int end)
	{
		return copyRange(start, end);
	}

	public byte[] prefix(int length)
	{
		return copyRange(0, length);
	}

	public byte[] getBytesFrom(int start)
	{
		return copyRange(start, count);
	}

	public void set(byte[] bytes)
	{
		set(bytes, 0, bytes.length);
	}

	public void set(byte[] bytes, int offset, int length)
	{
		// Overwrites from the start and keeps the old capacity.
		count = 0;
		append(bytes, offset, length);
	}

	/** Removes {@code length} bytes starting at {@code start}. */
	public void remove(int start, int length)
	{
		// A length past the end stops at count: with 10 bytes, remove(8, 5) leaves 8.
		int end = Math.min(count, start + length);
		System.arraycopy(data, end, data, start, count - end);
		count -= end - start;
	}

	public void truncate(int length)
	{
		if (length < count)
		{
			// Never grows; a negative length empties the stack.
			count = Math.max(0, length);
		}
	}

	public void clear()
	{
		// The old bytes stay in the array until they are overwritten.
		count = 0;
	}

	public void reset()
	{
		clear();
	}

	public static boolean regionEquals(byte[] a, int aOffset, byte[] b, int bOffset, int length)
	{
		// A range past either end gives false instead of an exception.
		if (a == null || b == null || aOffset + length > a.length || bOffset + length > b.length)
		{
			return false;
		}
		for (int i = 0; i < length; i++)
		{
			if (a[aOffset + i] != b[bOffset + i])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether a fingerprint is the digest of the data: MD5, SHA-1 or SHA-256, chosen by the
	 * fingerprint's length.
	 */
	public static boolean matchesHash(byte[] data, byte[] fingerprint)
	{
		if (data == null || fingerprint == null)
		{
			return false;
		}
		// Any other fingerprint length gives false.
		String algorithm = fingerprint.length == 16 ? "MD5" : fingerprint.length == 20 ? "SHA-1" : fingerprint.length == 32 ? "SHA-256" : null;
		if (algorithm == null)
		{
			return false;
		}
		try
		{
			return MessageDigest.isEqual(MessageDigest.getInstance(algorithm).digest(data), fingerprint);
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			return false;
		}
	}
}
