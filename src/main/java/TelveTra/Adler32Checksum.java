package TelveTra;

import java.util.zip.Adler32;

/**
 * Adler-32 of the uncompressed data, the trailer of the zlib format (RFC 1950), stored big-endian.
 */
class Adler32Checksum
{
	private final Adler32 adler = new Adler32();

	public void update(byte[] data, int offset, int length)
	{
		// Can be called repeatedly; the checksum builds up over every update.
		adler.update(data, offset, length);
	}

	public byte[] toByteArray()
	{
		long value = adler.getValue();
		// Most significant byte comes first: 0x11E60398 gives 11 E6 03 98.
		return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
	}

	public byte[] getBytes()
	{
		// Same as toByteArray.
		return toByteArray();
	}

	public byte[] toBytes()
	{
		// Same as toByteArray.
		return toByteArray();
	}
}
