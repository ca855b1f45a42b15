package TelveTra;

/**
 * Hash tables of a binary-tree match finder: the last position seen for each hash of the next 2,
 * 3 and 4 bytes.
 */
final class HashIndexTable
{
	private static final int HASH_2_SIZE = 1 << 10;
	private static final int HASH_3_SIZE = 1 << 16;
	private static final int[] CRC = new int[256];

	static
	{
		for (int i = 0; i < 256; i++)
		{
			CRC[i] = CrcHelper.update(0, (byte) i);
		}
	}

	private final int[] hash2 = new int[HASH_2_SIZE];
	private final int[] hash3 = new int[HASH_3_SIZE];
	private final int[] hash4;
	private final int hash4Mask;
	private int value2;
	private int value3;
	private int value4;

	HashIndexTable(int dictionarySize)
	{
		// Rounds dictionarySize − 1 up to a mask of all ones, halves it and keeps at least 0xFFFF.
		// For example, 1 << 20 gives 0x7FFFF, that is 524288 slots, and 4096 gives the minimum of
		// 65536.
		int h = dictionarySize - 1;
		h |= h >>> 1;
		h |= h >>> 2;
		h |= h >>> 4;
		h |= h >>> 8;
		h >>>= 1;
		h |= 0xFFFF;
		// Above 1 << 24 the table is halved once more.
		if (h > (1 << 24))
		{
			h >>>= 1;
		}
		hash4 = new int[h + 1];
		hash4Mask = h;
	}

	/**
	 * This reads four bytes from offset, so buffer must hold offset + 3.
	 */
	void computeHashes(byte[] buffer, int offset)
	{
		int temp = CRC[buffer[offset] & 0xFF] ^ (buffer[offset + 1] & 0xFF);
		// Each hash is masked to its table, so a value always indexes in range.
		value2 = temp & (HASH_2_SIZE - 1);
		temp ^= (buffer[offset + 2] & 0xFF) << 8;
		value3 = temp & (HASH_3_SIZE - 1);
		temp ^= CRC[buffer[offset + 3] & 0xFF] << 5;
		value4 = temp & hash4Mask;
	}

	int getCandidate1()
	{
		// Each candidate is the position last stored under the same hash by putValue; it may be 0
		// when nothing was stored.
		return hash2[value2];
	}

	int getCandidate2()
	{
		return hash3[value3];
	}

	int getCandidate3()
	{
		return hash4[value4];
	}

	void putValue(int position)
	{
		hash2[value2] = position;
		hash3[value3] = position;
		hash4[value4] = position;
	}

	/**
	 * Lowers every stored position by shift; positions that would drop to 0 or below become 0.
	 */
	void shiftValues(int shift)
	{
		MatchFinderBase.normalizeLinks(hash2, shift);
		MatchFinderBase.normalizeLinks(hash3, shift);
		MatchFinderBase.normalizeLinks(hash4, shift);
	}
}
