package TelveTra;

/**
 * XXTEA, the corrected block TEA (Wheeler and Needham, 1998): a 128-bit key of four words and a
 * block of any whole number of 32-bit words, at least two, read little-endian.
 */
final class CipherCore {

	private static final int DELTA = 0x9E3779B9;

	private CipherCore() {
	}

	/** Reads the 16-byte key as four little-endian words. */
	static void expandKey(byte[] key, int[] state) {
		for (int i = 0; i < 4; i++) {
			state[i] = word(key, 4 * i);
		}
	}

	/** Encrypts block in place; its length must be a multiple of 4 and at least 8. */
	static void encryptBlock(byte[] block, int[] key) {
		int n = block.length / 4;
		int[] v = new int[n];
		for (int i = 0; i < n; i++) {
			v[i] = word(block, 4 * i);
		}
		// More words need fewer rounds: 2 words get 6 + 26 = 32 rounds, and 4 words get 6 + 13 =
		// 19.
		int rounds = 6 + 52 / n;
		int sum = 0;
		// z starts as the last word, so word 0 mixes with its wrapped-around left neighbour. y
		// wraps to word 0 for the last word.
		int z = v[n - 1];
		while (rounds-- > 0) {
			sum += DELTA;
			// Bits 2 and 3 of sum, together with p, pick which key word each step mixes in.
			int e = (sum >>> 2) & 3;
			for (int p = 0; p < n; p++) {
				int y = v[(p + 1) % n];
				v[p] += (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (key[(p & 3) ^ e] ^ z));
				z = v[p];
			}
		}
		for (int i = 0; i < n; i++) {
			block[4 * i] = (byte) v[i];
			block[4 * i + 1] = (byte) (v[i] >>> 8);
			block[4 * i + 2] = (byte) (v[i] >>> 16);
			block[4 * i + 3] = (byte) (v[i] >>> 24);
		}
	}

	private static int word(byte[] b, int offset) {
		return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8 | (b[offset + 2] & 0xff) << 16 | (b[offset + 3] & 0xff) << 24;
	}
}
