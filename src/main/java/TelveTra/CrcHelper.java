package TelveTra;

/**
 * One step of the CRC-32 (polynomial 0xEDB88320) without the initial and final inversion, as the
 * zip traditional encryption keys use it.
 */
final class CrcHelper
{
	private static final int[] TABLE = new int[256];

	static
	{
		for (int n = 0; n < 256; n++)
		{
			int c = n;
			for (int k = 0; k < 8; k++)
			{
				// Reflected form: shift right, and xor the polynomial when the bit shifted out is
				// 1.
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			TABLE[n] = c;
		}
	}

	private CrcHelper()
	{
	}

	static int update(int crc, byte value)
	{
		// The byte's sign extension is masked off by & 0xFF; the caller keeps the running value.
		return TABLE[(crc ^ value) & 0xFF] ^ (crc >>> 8);
	}
}
