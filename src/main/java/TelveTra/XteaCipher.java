/*
 * Runs a Feistel-style 64-bit block cipher in place on the first 8 bytes of a buffer, using a key
 * loaded as four big-endian ints and a round count passed as fixed_point_position. encipher and
 * decipher share one round function per mode, and decipher undoes encipher only with the same key,
 * count and mode.
 */
package TelveTra;

public class XteaCipher extends CipherBase {
	private static final int rounds = 32;

	private static final int DELTA = 0x9E3779B9;

	private static final int DSUM = 0xC6EF3720;

	private static int readIntBigEndian(byte[] buf, int pos) {
		// The top byte's low 24 bits are masked off to drop sign extension and the other bytes are
		// masked to 8 bits, so bytes 12 34 56 78 (hex) read as 0x12345678.
		return ((buf[pos] << 24) & ~0xFFFFFF) | ((buf[pos + 1] << 16) & 0xFF0000) | ((buf[pos + 2] << 8) & 0xFF00)
				| (buf[pos + 3] & 0xFF);
	}

	private static void writeIntBigEndian(int v, byte[] buf, int pos) {
		buf[pos] = (byte) (v >>> 24);
		buf[pos + 1] = (byte) (v >>> 16);
		buf[pos + 2] = (byte) (v >>> 8);
		buf[pos + 3] = (byte) v;
	}

	/**
	 * Needs at least 16 key bytes and a target of at least 4 ints.
	 */
	static void loadKey(byte[] key, int[] loaded_key) {
		for (int i = 0; i < 4; i++) {
			loaded_key[i] = readIntBigEndian(key, i * 4);
		}
	}

	static void encipher(byte[] buffer, int[] key_values, int fixed_point_position,
			int encryptMode) {
		int v0, v1, sum;

		sum = 0;
		v0 = readIntBigEndian(buffer, 0);
		v1 = readIntBigEndian(buffer, 4);

		if (encryptMode == 0) {
			// Mode 0 adds the half before the XOR with the left shift, unlike the standard round.
			for (int i = 0; i < fixed_point_position; ++i) {
				v0 += (v1 << 4) ^ ((v1 >>> 5) + v1) ^ (sum + key_values[sum & 3]);
				sum += DELTA;
				v1 += (v0 << 4) ^ ((v0 >>> 5) + v0)
						^ (sum + key_values[sum >>> 11 & 3]);
			}
		} else {
			for (int i = 0; i < fixed_point_position; i++) {
				v0 += ((v1 << 4 ^ v1 >>> 5) + v1) ^ (sum + key_values[sum & 3]);
				sum += DELTA;
				v1 += ((v0 << 4 ^ v0 >>> 5) + v0) ^ (sum + key_values[sum >>> 11 & 3]);
			}
		}

		writeIntBigEndian(v0, buffer, 0);
		writeIntBigEndian(v1, buffer, 4);
	}

	static void decipher(byte[] buffer, int[] key_values, int fixed_point_position,
			int encryptMode) {
		int v0, v1, sum;

		// The starting sum must be DELTA times the round count so the rounds replay encipher's
		// sums backwards; DSUM is DELTA * 32 cut to 32 bits (0x13C6EF3720 keeps 0xC6EF3720), so
		// both branches agree for 32 rounds.
		sum = fixed_point_position == rounds ? DSUM : DELTA * fixed_point_position;
		v0 = readIntBigEndian(buffer, 0);
		v1 = readIntBigEndian(buffer, 4);

		if (encryptMode == 0) {
			for (int i = 0; i < fixed_point_position; i++) {
				v1 -= (v0 << 4) ^ ((v0 >>> 5) + v0) ^ (sum + key_values[sum >>> 11 & 3]);
				sum -= DELTA;
				v0 -= (v1 << 4) ^ ((v1 >>> 5) + v1) ^ (sum + key_values[sum & 3]);
			}
		} else {
			for (int i = 0; i < fixed_point_position; i++) {
				v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0)
						^ (sum + key_values[sum >>> 11 & 3]);
				sum -= DELTA;
				v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key_values[sum & 3]);
			}
		}

		writeIntBigEndian(v0, buffer, 0);
		writeIntBigEndian(v1, buffer, 4);
	}
}
