package TelveTra;

import java.util.zip.CRC32C;

/**
 * CRC-32C (Castagnoli), the checksum of the Snappy framing format.
 */
class Crc32cChecksum
{
	private final CRC32C crc = new CRC32C();

	public void update(byte[] data, int offset, int length)
	{
		// Adds the bytes to the running checksum; getValue gives the CRC of all bytes so far.
		crc.update(data, offset, length);
	}

	public long getValue()
	{
		return crc.getValue();
	}
}
