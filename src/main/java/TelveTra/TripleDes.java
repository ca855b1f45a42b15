package TelveTra;

/**
 * DES on one 8-byte block (FIPS 46-3), and triple DES as encrypt-decrypt-encrypt over three
 * round-key sets from DesKeySchedule. With one key set passed three times it is single DES.
 * The names follow the caller, the decrypting layer KeyedBlockCipher: it calls decrypt in the
 * modes that run the cipher forwards (OFB, CFB) and encrypt in those that invert it (ECB, CBC).
 * So decrypt is the forward direction here and encrypt its inverse.
 */
final class TripleDes {

	private static final int[] IP = {
		58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
		62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
		57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
		61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7
	};

	private static final int[] FP = {
		40, 8, 48, 16, 56, 24, 64, 32, 39, 7, 47, 15, 55, 23, 63, 31,
		38, 6, 46, 14, 54, 22, 62, 30, 37, 5, 45, 13, 53, 21, 61, 29,
		36, 4, 44, 12, 52, 20, 60, 28, 35, 3, 43, 11, 51, 19, 59, 27,
		34, 2, 42, 10, 50, 18, 58, 26, 33, 1, 41, 9, 49, 17, 57, 25
	};

	private static final int[] E = {
		32, 1, 2, 3, 4, 5, 4, 5, 6, 7, 8, 9, 8, 9, 10, 11, 12, 13, 12, 13, 14, 15, 16, 17,
		16, 17, 18, 19, 20, 21, 20, 21, 22, 23, 24, 25, 24, 25, 26, 27, 28, 29, 28, 29, 30, 31, 32, 1
	};

	private static final int[] P = {
		16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
		2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25
	};

	private static final int[][] S = {
		{ 14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7,
		  0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
		  4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0,
		  15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13 },
		{ 15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10,
		  3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
		  0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15,
		  13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9 },
		{ 10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8,
		  13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
		  13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7,
		  1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12 },
		{ 7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15,
		  13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
		  10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4,
		  3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14 },
		{ 2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9,
		  14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
		  4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14,
		  11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3 },
		{ 12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11,
		  10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
		  9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6,
		  4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13 },
		{ 4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1,
		  13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
		  1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2,
		  6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12 },
		{ 13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7,
		  1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
		  7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8,
		  2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11 }
	};

	private TripleDes() {
	}

	/** The forward direction on the first 8 bytes of block, in place: E(k3, D(k2, E(k1, x))). */
	static void encrypt(byte[] block, int[] k1, int[] k2, int[] k3) {
		long x = read(block);
		// The middle step runs the other way, so with k1 = k2 = k3 the first two steps cancel and
		// single DES remains.
		x = des(x, k1, false);
		x = des(x, k2, true);
		x = des(x, k3, false);
		write(x, block);
	}

	/** The inverse direction on the first 8 bytes of block, in place: D(k1, E(k2, D(k3, x))). */
	static void decrypt(byte[] block, int[] k1, int[] k2, int[] k3) {
		long x = read(block);
		// The keys go in reverse order of encrypt, each in the opposite direction, so this undoes
		// encrypt.
		x = des(x, k3, true);
		x = des(x, k2, false);
		x = des(x, k1, true);
		write(x, block);
	}

	private static long des(long block, int[] keys, boolean decrypt) {
		long x = DesKeySchedule.permute(block, 64, IP);
		// The upper 32 bits go to left; the int cast keeps the low 32 bits for right.
		int left = (int) (x >>> 32);
		int right = (int) x;
		for (int round = 0; round < 16; round++) {
			// The inverse direction runs the same rounds with subkeys taken from 15 down to 0.
			int k = decrypt ? 15 - round : round;
			// Each subkey is two ints of 24 bits, keys[2k] in the upper half. keys holds 32 ints,
			// and keys[2k+1] must be non-negative, or its sign spreads over the upper half.
			long subKey = ((long) keys[2 * k] << 24) | keys[2 * k + 1];
			int next = left ^ feistel(right, subKey);
			left = right;
			right = next;
		}
		// The loop swapped the halves after the last round too; joining them as right then left
		// undoes that swap before FP.
		long joined = ((long) right << 32) | (left & 0xffffffffL);
		return DesKeySchedule.permute(joined, 64, FP);
	}

	private static int feistel(int right, long subKey) {
		// right is masked to unsigned so its sign does not spread into the expansion.
		long expanded = DesKeySchedule.permute(right & 0xffffffffL, 32, E) ^ subKey;
		long out = 0;
		for (int box = 0; box < 8; box++) {
			// Six bits per box from the 48-bit value, box 0 from the top.
			int six = (int) (expanded >>> (42 - 6 * box)) & 0x3f;
			// The row comes from the outer bits and the column from the middle four. For example,
			// 0b100101 gives row 3 and column 2.
			int row = ((six & 0x20) >>> 4) | (six & 1);
			int column = (six >>> 1) & 0x0f;
			// Each box gives 4 bits, so the 8 boxes fill 32 bits.
			out = (out << 4) | S[box][row * 16 + column];
		}
		return (int) DesKeySchedule.permute(out, 32, P);
	}

	private static long read(byte[] block) {
		long x = 0;
		for (int i = 0; i < 8; i++) {
			// Big-endian: block[0] becomes the top byte. Only the first 8 bytes are read, and a
			// shorter array throws.
			x = (x << 8) | (block[i] & 0xff);
		}
		return x;
	}

	private static void write(long x, byte[] block) {
		for (int i = 0; i < 8; i++) {
			// Written back in the same byte order as read.
			block[i] = (byte) (x >>> (56 - 8 * i));
		}
	}
}
