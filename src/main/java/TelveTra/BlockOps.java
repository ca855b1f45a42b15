/*
 * Encrypts or decrypts single blocks with tables built once per key. expandKey fills caller-owned
 * subkey and S-box arrays, and encrypt and decrypt only read them, so both must be given the same
 * pair. Q0 and Q1 are built from nibble tables when the class loads. chain and mdsColumn give the
 * key-dependent S-box words, and h combines them to derive the subkeys. Subkeys 0 to 7 whiten
 * input and output, and round subkeys start at index 8.
 */
package TelveTra;

/**
 * Twofish (Schneier et al., 1998) on one 16-byte block, with full keying: expandKey makes the 40
 * round subkeys and the four key-dependent S-boxes already multiplied by the MDS matrix, 256 words
 * each. Keys shorter than 128, 192 or 256 bits are padded with zeros to the next of those sizes.
 */
final class BlockOps {

	/**
	 * Rows 0 to 3 build Q0 and rows 4 to 7 build Q1, chosen in q by the row offset t.
	 */
	private static final int[][] Q_NIBBLES = {
		{ 0x8, 0x1, 0x7, 0xD, 0x6, 0xF, 0x3, 0x2, 0x0, 0xB, 0x5, 0x9, 0xE, 0xC, 0xA, 0x4 },
		{ 0xE, 0xC, 0xB, 0x8, 0x1, 0x2, 0x3, 0x5, 0xF, 0x4, 0xA, 0x6, 0x7, 0x0, 0x9, 0xD },
		{ 0xB, 0xA, 0x5, 0xE, 0x6, 0xD, 0x9, 0x0, 0xC, 0x8, 0xF, 0x3, 0x2, 0x4, 0x7, 0x1 },
		{ 0xD, 0x7, 0xF, 0x4, 0x1, 0x2, 0x6, 0xE, 0x9, 0xB, 0x3, 0x0, 0x8, 0x5, 0xC, 0xA },
		{ 0x2, 0x8, 0xB, 0xD, 0xF, 0x7, 0x6, 0xE, 0x3, 0x1, 0x9, 0x4, 0x0, 0xA, 0xC, 0x5 },
		{ 0x1, 0xE, 0x2, 0xB, 0x4, 0xC, 0x3, 0x7, 0x6, 0xD, 0xA, 0x5, 0xF, 0x9, 0x0, 0x8 },
		{ 0x4, 0xC, 0x7, 0x5, 0x1, 0x6, 0x9, 0xA, 0x0, 0xE, 0xD, 0x8, 0x2, 0xB, 0x3, 0xF },
		{ 0xB, 0x9, 0x5, 0x1, 0xC, 0x3, 0xD, 0xE, 0x6, 0x4, 0x7, 0xF, 0x2, 0x0, 0x8, 0xA }
	};

	private static final int[] Q0 = new int[256];
	private static final int[] Q1 = new int[256];

	private static final int[][] MDS = {
		{ 0x01, 0xEF, 0x5B, 0x5B }, { 0x5B, 0xEF, 0xEF, 0x01 }, { 0xEF, 0x5B, 0x01, 0xEF }, { 0xEF, 0x01, 0xEF, 0x5B }
	};

	private static final int[][] RS = {
		{ 0x01, 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E },
		{ 0xA4, 0x56, 0x82, 0xF3, 0x1E, 0xC6, 0x68, 0xE5 },
		{ 0x02, 0xA1, 0xFC, 0xC1, 0x47, 0xAE, 0x3D, 0x19 },
		{ 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E, 0x03 }
	};

	static {
		for (int x = 0; x < 256; x++) {
			Q0[x] = q(x, 0);
			Q1[x] = q(x, 4);
		}
	}

	private BlockOps() {
	}

	/**
	 * Mixes the high nibble a0 and low nibble b0 and passes them through rows t and t+1, then
	 * mixes and substitutes again through rows t+2 and t+3; b4 becomes the high nibble, so the
	 * result stays in 0..255.
	 */
	private static int q(int x, int t) {
		int a0 = x >>> 4, b0 = x & 15;
		int a1 = a0 ^ b0, b1 = (a0 ^ ror4(b0) ^ (8 * a0)) & 15;
		int a2 = Q_NIBBLES[t][a1], b2 = Q_NIBBLES[t + 1][b1];
		int a3 = a2 ^ b2, b3 = (a2 ^ ror4(b2) ^ (8 * a2)) & 15;
		int a4 = Q_NIBBLES[t + 2][a3], b4 = Q_NIBBLES[t + 3][b3];
		return (b4 << 4) | a4;
	}

	private static int ror4(int x) {
		// Rotates a 4-bit value right by one: 1 gives (0 | 8) & 15 = 8.
		return ((x >>> 1) | (x << 3)) & 15;
	}

	/** Multiplies in GF(2^8) modulo the given polynomial. */
	private static int gfMul(int a, int b, int poly) {
		int r = 0;
		while (b != 0) {
			if ((b & 1) != 0) {
				r ^= a;
			}
			a <<= 1;
			// Once a passes 8 bits it is reduced by XOR with poly; both callers' polynomials have
			// bit 8 set, so a stays below 256.
			if ((a & 0x100) != 0) {
				a ^= poly;
			}
			b >>>= 1;
		}
		return r;
	}

	/** The key bytes of h for one byte position through the q chain, for k key words in list. */
	private static int chain(int x, int position, int[] list, int k) {
		int b = x;
		int shift = 8 * position;
		// Row 0 picks Q1 or Q0 for the extra stage of a 4-word key, row 1 for the stage of a key
		// of 3 or more words; 2-word keys skip both stages and take only the fixed tail of the
		// switch.
		boolean[][] first = { { true, false, false, true }, { true, true, false, false } };
		if (k == 4) {
			b = (first[0][position] ? Q1[b] : Q0[b]) ^ ((list[3] >>> shift) & 0xff);
		}
		if (k >= 3) {
			b = (first[1][position] ? Q1[b] : Q0[b]) ^ ((list[2] >>> shift) & 0xff);
		}
		switch (position) {
		case 0:
			return Q1[Q0[Q0[b] ^ ((list[1] >>> shift) & 0xff)] ^ ((list[0] >>> shift) & 0xff)];
		case 1:
			return Q0[Q0[Q1[b] ^ ((list[1] >>> shift) & 0xff)] ^ ((list[0] >>> shift) & 0xff)];
		case 2:
			return Q1[Q1[Q0[b] ^ ((list[1] >>> shift) & 0xff)] ^ ((list[0] >>> shift) & 0xff)];
		default:
			return Q0[Q1[Q1[b] ^ ((list[1] >>> shift) & 0xff)] ^ ((list[0] >>> shift) & 0xff)];
		}
	}

	/** Column position of the MDS matrix times the byte y, as a little-endian word. */
	private static int mdsColumn(int y, int position) {
		int word = 0;
		for (int row = 0; row < 4; row++) {
			// Products use polynomial 0x169, and matrix row r lands in byte r of the word.
			word |= gfMul(MDS[row][position], y, 0x169) << (8 * row);
		}
		return word;
	}

	private static int h(int x, int[] list, int k) {
		int word = 0;
		for (int position = 0; position < 4; position++) {
			word ^= mdsColumn(chain((x >>> (8 * position)) & 0xff, position, list, k), position);
		}
		return word;
	}

	/** Fills subkeys (40 words) and sboxes (4 x 256 words) from the key. */
	static void expandKey(byte[] key, int[] subkeys, int[] sboxes) {
		// A 20-byte key gives length 24 and k 3; the copy keeps at most 32 bytes, so longer keys
		// are cut and the zeroed tail of padded does the padding.
		int length = key.length <= 16 ? 16 : key.length <= 24 ? 24 : 32;
		byte[] padded = new byte[length];
		System.arraycopy(key, 0, padded, 0, Math.min(key.length, 32));
		int k = length / 8;
		int[] even = new int[k];
		int[] odd = new int[k];
		int[] s = new int[k];
		for (int i = 0; i < k; i++) {
			// Even words take bytes 0 to 3 of each 8-byte chunk, odd words bytes 4 to 7.
			even[i] = littleEndian(padded, 8 * i);
			odd[i] = littleEndian(padded, 8 * i + 4);
			int word = 0;
			for (int row = 0; row < 4; row++) {
				int v = 0;
				for (int col = 0; col < 8; col++) {
					// Each chunk's eight bytes times the RS matrix, with polynomial 0x14D, give
					// one S-box key word.
					v ^= gfMul(RS[row][col], padded[8 * i + col] & 0xff, 0x14D);
				}
				word |= v << (8 * row);
			}
			// Stored in reverse: with k 2, chunk 0 goes to s[1].
			s[k - 1 - i] = word;
		}
		for (int i = 0; i < 20; i++) {
			// Multiplying by 0x01010101 repeats byte 2i in all four positions; the sums below wrap
			// in int arithmetic, as the subkey math needs.
			int a = h(2 * i * 0x01010101, even, k);
			int b = Integer.rotateLeft(h((2 * i + 1) * 0x01010101, odd, k), 8);
			subkeys[2 * i] = a + b;
			subkeys[2 * i + 1] = Integer.rotateLeft(a + 2 * b, 9);
		}
		for (int position = 0; position < 4; position++) {
			for (int x = 0; x < 256; x++) {
				// Precomputes the S-box and MDS step for each byte position, so g is four lookups
				// 256 words apart.
				sboxes[256 * position + x] = mdsColumn(chain(x, position, s, k), position);
			}
		}
	}

	private static int g(int x, int[] sboxes) {
		// The top byte needs no mask, since the unsigned shift leaves 0..255.
		return sboxes[x & 0xff] ^ sboxes[256 + ((x >>> 8) & 0xff)] ^ sboxes[512 + ((x >>> 16) & 0xff)] ^ sboxes[768 + (x >>> 24)];
	}

	/** Encrypts the first 16 bytes of block in place. */
	static void encrypt(byte[] block, int[] subkeys, int[] sboxes) {
		// Input whitening uses subkeys 0 to 3.
		int r0 = littleEndian(block, 0) ^ subkeys[0];
		int r1 = littleEndian(block, 4) ^ subkeys[1];
		int r2 = littleEndian(block, 8) ^ subkeys[2];
		int r3 = littleEndian(block, 12) ^ subkeys[3];
		for (int round = 0; round < 16; round++) {
			int t0 = g(r0, sboxes);
			int t1 = g(Integer.rotateLeft(r1, 8), sboxes);
			int f0 = t0 + t1 + subkeys[2 * round + 8];
			int f1 = t0 + 2 * t1 + subkeys[2 * round + 9];
			// Each round's output swaps the halves; the rotate directions are undone in reverse by
			// decrypt.
			int n2 = Integer.rotateRight(r2 ^ f0, 1);
			int n3 = Integer.rotateLeft(r3, 1) ^ f1;
			r2 = r0;
			r3 = r1;
			r0 = n2;
			r1 = n3;
		}
		// The outputs are written r2 and r3 first, which undoes the last swap, with output
		// whitening from subkeys 4 to 7.
		writeLittleEndian(r2 ^ subkeys[4], block, 0);
		writeLittleEndian(r3 ^ subkeys[5], block, 4);
		writeLittleEndian(r0 ^ subkeys[6], block, 8);
		writeLittleEndian(r1 ^ subkeys[7], block, 12);
	}

	/** Decrypts the first 16 bytes of block in place. */
	static void decrypt(byte[] block, int[] subkeys, int[] sboxes) {
		// Undoes output whitening in the same swapped positions, then runs the rounds from 15 down
		// to 0.
		int r2 = littleEndian(block, 0) ^ subkeys[4];
		int r3 = littleEndian(block, 4) ^ subkeys[5];
		int r0 = littleEndian(block, 8) ^ subkeys[6];
		int r1 = littleEndian(block, 12) ^ subkeys[7];
		for (int round = 15; round >= 0; round--) {
			int p0 = r2;
			int p1 = r3;
			int t0 = g(p0, sboxes);
			int t1 = g(Integer.rotateLeft(p1, 8), sboxes);
			int f0 = t0 + t1 + subkeys[2 * round + 8];
			int f1 = t0 + 2 * t1 + subkeys[2 * round + 9];
			// rotateLeft here undoes encrypt's rotateRight, and rotateRight undoes its rotateLeft.
			int o2 = Integer.rotateLeft(r0, 1) ^ f0;
			int o3 = Integer.rotateRight(r1 ^ f1, 1);
			r0 = p0;
			r1 = p1;
			r2 = o2;
			r3 = o3;
		}
		writeLittleEndian(r0 ^ subkeys[0], block, 0);
		writeLittleEndian(r1 ^ subkeys[1], block, 4);
		writeLittleEndian(r2 ^ subkeys[2], block, 8);
		writeLittleEndian(r3 ^ subkeys[3], block, 12);
	}

	private static int littleEndian(byte[] b, int offset) {
		return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8 | (b[offset + 2] & 0xff) << 16 | (b[offset + 3] & 0xff) << 24;
	}

	private static void writeLittleEndian(int v, byte[] b, int offset) {
		b[offset] = (byte) v;
		b[offset + 1] = (byte) (v >>> 8);
		b[offset + 2] = (byte) (v >>> 16);
		b[offset + 3] = (byte) (v >>> 24);
	}
}
