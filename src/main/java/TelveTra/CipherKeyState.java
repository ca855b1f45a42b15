package TelveTra;

/**
 * The ChaCha key stream (Bernstein; RFC 8439 for the 32-bit counter form) XORed into data: a
 * 128- or 256-bit key, 8, 12 or 20 rounds, and a block counter of one or two words followed by
 * a nonce filling the rest of the last four state words, taken from the start of the IV.
 */
class CipherKeyState {

	private final int[] input = new int[16];
	private final byte[] keyStream = new byte[64];
	/**
	 * 64 means the key stream is used up, so the first transform makes a block.
	 */
	private int used = 64;
	private int rounds = 20;
	private int counterWords = 1;

	/** Sets up the state: key, IV (nonce), first block counter, rounds and counter size. */
	void init(byte[] key, byte[] iv, long counter, int rounds, int counterSize) throws ValidationException {
		if (key == null || (key.length != 16 && key.length != 32)) {
			throw new ValidationException("The key must be 128 or 256 bits.");
		}
		if (rounds != 8 && rounds != 12 && rounds != 20) {
			throw new ValidationException("The number of rounds must be 8, 12, or 20.");
		}
		if (counterSize != 1 && counterSize != 2) {
			throw new ValidationException("The counter size must be 1 or 2 words.");
		}
		// The counter and nonce share the last four words. One counter word leaves a 12-byte
		// nonce; two words leave an 8-byte one.
		int nonceBytes = 16 - 4 * counterSize;
		// A longer IV is allowed; only its first nonceBytes bytes are read.
		if (iv == null || iv.length < nonceBytes) {
			throw new ValidationException("The IV must hold a nonce of " + nonceBytes + " bytes.");
		}
		this.rounds = rounds;
		this.counterWords = counterSize;
		// "expand 32-byte k" or "expand 16-byte k"; a 16-byte key is used twice.
		String sigma = key.length == 32 ? "expand 32-byte k" : "expand 16-byte k";
		for (int i = 0; i < 4; i++) {
			input[i] = word(sigma.getBytes(java.nio.charset.StandardCharsets.US_ASCII), 4 * i);
		}
		for (int i = 0; i < 8; i++) {
			// For a 16-byte key the offset wraps, so words 8 to 11 repeat words 4 to 7.
			input[4 + i] = word(key, (4 * i) % key.length);
		}
		// With one counter word, only the low 32 bits of counter are used.
		input[12] = (int) counter;
		if (counterSize == 2) {
			input[13] = (int) (counter >>> 32);
		}
		for (int i = 0; i < nonceBytes / 4; i++) {
			input[12 + counterSize + i] = word(iv, 4 * i);
		}
		// Drops key stream left over from an earlier setup, so the next byte comes from a new
		// block.
		used = 64;
	}

	/** XORs the next key-stream bytes into data, continuing where the last call stopped. */
	void transform(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			if (used == 64) {
				nextBlock();
			}
			data[i] ^= keyStream[used++];
		}
	}

	void apply(byte[] data) {
		transform(data);
	}

	private void nextBlock() {
		int[] x = input.clone();
		// Each pass is two rounds, a column round and a diagonal round, so 20 rounds take 10
		// passes.
		for (int i = 0; i < rounds; i += 2) {
			quarter(x, 0, 4, 8, 12);
			quarter(x, 1, 5, 9, 13);
			quarter(x, 2, 6, 10, 14);
			quarter(x, 3, 7, 11, 15);
			quarter(x, 0, 5, 10, 15);
			quarter(x, 1, 6, 11, 12);
			quarter(x, 2, 7, 8, 13);
			quarter(x, 3, 4, 9, 14);
		}
		for (int i = 0; i < 16; i++) {
			int v = x[i] + input[i];
			keyStream[4 * i] = (byte) v;
			keyStream[4 * i + 1] = (byte) (v >>> 8);
			keyStream[4 * i + 2] = (byte) (v >>> 16);
			keyStream[4 * i + 3] = (byte) (v >>> 24);
		}
		// With one counter word, a wrap of the counter leaves input[13], a nonce word, unchanged.
		if (++input[12] == 0 && counterWords == 2) {
			input[13]++;
		}
		used = 0;
	}

	private static void quarter(int[] x, int a, int b, int c, int d) {
		x[a] += x[b];
		x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
		x[c] += x[d];
		x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
		x[a] += x[b];
		x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
		x[c] += x[d];
		x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
	}

	private static int word(byte[] b, int offset) {
		return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8 | (b[offset + 2] & 0xff) << 16 | (b[offset + 3] & 0xff) << 24;
	}
}
