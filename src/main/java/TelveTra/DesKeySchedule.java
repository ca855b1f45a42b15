package TelveTra;

/**
 * The DES key schedule (FIPS 46-3): sixteen 48-bit round keys, each kept as two 24-bit words.
 */
final class DesKeySchedule {

	/**
	 * Picks 56 of the 64 key bits; bits 8, 16, ..., 64, the parity bits, are left out.
	 */
	private static final int[] PC1 = {
		57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
		10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
		63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22,
		14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4
	};

	private static final int[] PC2 = {
		14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10,
		23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
		41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48,
		44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32
	};

	/**
	 * The shifts add up to 28, so C and D are back at their start after round 16.
	 */
	private static final int[] SHIFTS = { 1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1 };

	private DesKeySchedule() {
	}

	/**
	 * Expands the 8 key bytes at offset into keys: round i's key is keys[2i] (its first 24 bits)
	 * and keys[2i+1] (its last 24). The parity bits are ignored.
	 */
	static void expand(byte[] key, int offset, int[] keys) {
		long k = 0;
		for (int i = 0; i < 8; i++) {
			// Big-endian: the first key byte holds bits 1 to 8.
			k = (k << 8) | (key[offset + i] & 0xff);
		}
		long cd = permute(k, 64, PC1);
		// C is the top 28 of the 56 bits, D the bottom 28.
		int c = (int) (cd >>> 28) & 0x0fffffff;
		int d = (int) cd & 0x0fffffff;
		for (int round = 0; round < 16; round++) {
			for (int s = 0; s < SHIFTS[round]; s++) {
				// A 28-bit left rotation; the mask drops the bit shifted past bit 28.
				c = ((c << 1) | (c >>> 27)) & 0x0fffffff;
				d = ((d << 1) | (d >>> 27)) & 0x0fffffff;
			}
			// PC2 picks the round key's 48 bits from the 56.
			long sub = permute(((long) c << 28) | d, 56, PC2);
			keys[2 * round] = (int) (sub >>> 24) & 0xffffff;
			keys[2 * round + 1] = (int) sub & 0xffffff;
		}
	}

	/** Bit n of the result (counting from 1 at the top) is bit table[n] of the inBits-bit input. */
	static long permute(long input, int inBits, int[] table) {
		long out = 0;
		for (int i = 0; i < table.length; i++) {
			// Table entries count from 1 at the top bit: with 64 input bits, entry 57 reads shift
			// 7.
			out = (out << 1) | ((input >>> (inBits - table[i])) & 1);
		}
		return out;
	}
}
