package TelveTra;

/**
 * AES-GCM (NIST SP 800-38D), streaming: any number of process calls, then the tag.
 *
 * The static members keep the whole state in a CryptoState, as AesGcmCipher2 drives them:
 * indexes and mode hold the AES round keys and round count (from AesCipher.expandKey), keyWords
 * the hash key H, counterWords the running GHASH value, salt the pre-counter block J0, iv the
 * counter block, tag the current key-stream block with offset its bytes used, pending the
 * ciphertext bytes not yet hashed with status their count, bitCount and byteCount the lengths of
 * the associated data and the text, and length the phase: 0 idle, 1 started, 2 processing.
 * AesGcmCipher2 calls applyKey with the IV and applyNonce with the associated data.
 *
 * An instance (GcmMode's engines) wraps one such state with its key, IV, associated data and tag.
 */
class GcmCore {

	/**
	 * Reduction constant of GF(2^128): x^128 + x^7 + x^2 + x + 1 in GCM's reflected bit order.
	 */
	private static final long R = 0xe100000000000000L;

	private final CryptoState state = new CryptoState();
	private byte[] iv;
	private byte[] aad;
	private byte[] tag;
	private int tagLength = 16;
	private long counterOffset = 0;
	private boolean encrypting = true;
	private boolean reuseKey = false;
	private boolean finished = false;

	// ---- the static, state-passing form ----

	/** Computes the hash key from the round keys and clears everything else. */
	static void start(CryptoState s) {
		// The hash key H is the AES encryption of an all-zero block.
		byte[] h = new byte[16];
		AesCipher.encryptBlock(h, s.indexes, s.mode);
		s.keyWords = new long[] { readLong(h, 0), readLong(h, 8) };
		s.counterWords = new long[2];
		s.pending = new byte[16];
		s.status = 0;
		s.tag = new byte[16];
		// 16 means no key-stream bytes are left, so the first process call makes a block.
		s.offset = 16;
		s.bitCount = 0;
		s.byteCount = 0;
		s.length = 1;
	}

	/** Sets the IV: J0 is IV || 0^31 || 1 for a 96-bit IV, else the GHASH of the IV. */
	static void applyKey(CryptoState s, byte[] iv) {
		byte[] j0 = new byte[16];
		if (iv.length == 12) {
			System.arraycopy(iv, 0, j0, 0, 12);
			j0[15] = 1;
		} else {
			long[] y = new long[2];
			ghash(y, s.keyWords, iv, 0, iv.length);
			byte[] lengths = new byte[16];
			// Length block: 64 zero bits, then the IV length in bits. Example: a 16-byte IV writes
			// 128.
			writeLong((long) iv.length * 8, lengths, 8);
			ghash(y, s.keyWords, lengths, 0, 16);
			writeLong(y[0], j0, 0);
			writeLong(y[1], j0, 8);
		}
		s.salt = j0;
		// Text uses counters from J0 + 1. J0 itself only masks the tag in computeTag.
		s.iv = j0.clone();
		increment(s.iv);
	}

	/** Hashes the associated data; it must come before any text. */
	static void applyNonce(CryptoState s, byte[] aad) {
		if (aad != null && aad.length > 0) {
			ghash(s.counterWords, s.keyWords, aad, 0, aad.length);
			// A byte count despite the name; computeTag multiplies by 8. The data is hashed in one
			// call and zero-padded.
			s.bitCount = aad.length;
		}
	}

	/**
	 * Encrypts plain into cipher, or decrypts cipher into plain; both arrays are the same length.
	 * The ciphertext is hashed either way.
	 */
	static void process(CryptoState s, byte[] plain, byte[] cipher, boolean encrypt) {
		// Decrypting swaps the roles, so input is always the source and output the destination.
		byte[] input = encrypt ? plain : cipher;
		byte[] output = encrypt ? cipher : plain;
		for (int i = 0; i < input.length; i++) {
			if (s.offset == 16) {
				System.arraycopy(s.iv, 0, s.tag, 0, 16);
				AesCipher.encryptBlock(s.tag, s.indexes, s.mode);
				increment(s.iv);
				s.offset = 0;
			}
			byte in = input[i];
			byte c = (byte) (in ^ s.tag[s.offset++]);
			output[i] = c;
			// Always the ciphertext: the output when encrypting, the input when decrypting.
			hashCipherText(s, encrypt ? c : in);
		}
		s.length = 2;
	}

	/** Adds one ciphertext byte to the hash, a block at a time. */
	static void hashCipherText(CryptoState s, byte c) {
		// Buffered to whole blocks, so chunk boundaries don't change the hash. Only the last
		// partial block is padded.
		s.pending[s.status++] = c;
		if (s.status == 16) {
			ghash(s.counterWords, s.keyWords, s.pending, 0, 16);
			s.status = 0;
		}
		s.byteCount++;
	}

	/** Ends the message: fills tag (its length is the tag length) and goes back to idle. */
	static void computeTag(CryptoState s, byte[] tag) {
		if (s.status > 0) {
			ghash(s.counterWords, s.keyWords, s.pending, 0, s.status);
			s.status = 0;
		}
		byte[] lengths = new byte[16];
		// Both counts are in bytes. Example: 20 bytes of associated data write 160.
		writeLong(s.bitCount * 8, lengths, 0);
		writeLong(s.byteCount * 8, lengths, 8);
		ghash(s.counterWords, s.keyWords, lengths, 0, 16);
		// Tag = GHASH xor E(K, J0). A shorter tag takes the leading bytes, and a tag longer than
		// 16 fails indexing.
		byte[] mask = s.salt.clone();
		AesCipher.encryptBlock(mask, s.indexes, s.mode);
		byte[] full = new byte[16];
		writeLong(s.counterWords[0], full, 0);
		writeLong(s.counterWords[1], full, 8);
		for (int i = 0; i < tag.length; i++) {
			tag[i] = (byte) (full[i] ^ mask[i]);
		}
		s.length = 0;
	}

	/** Folds data (zero-padded to whole blocks) into the GHASH value y under the hash key h. */
	private static void ghash(long[] y, long[] h, byte[] data, int offset, int length) {
		for (int pos = 0; pos < length; pos += 16) {
			byte[] block = new byte[16];
			// Each call zero-pads its last partial block, so a call with a partial length must end
			// its section.
			System.arraycopy(data, offset + pos, block, 0, Math.min(16, length - pos));
			multiply(y, readLong(block, 0) ^ y[0], readLong(block, 8) ^ y[1], h);
		}
	}

	/** y = x * h in GF(2^128), bits in GCM's reflected order. */
	private static void multiply(long[] y, long x0, long x1, long[] h) {
		long z0 = 0, z1 = 0, v0 = h[0], v1 = h[1];
		for (int i = 0; i < 128; i++) {
			// Bits are taken from the most significant bit of x0 downward.
			long bit = i < 64 ? (x0 >>> (63 - i)) & 1 : (x1 >>> (127 - i)) & 1;
			if (bit != 0) {
				z0 ^= v0;
				z1 ^= v1;
			}
			// V shifts right one bit across both words. A bit shifted out folds back in through R.
			boolean carry = (v1 & 1) != 0;
			v1 = (v1 >>> 1) | (v0 << 63);
			v0 >>>= 1;
			if (carry) {
				v0 ^= R;
			}
		}
		y[0] = z0;
		y[1] = z1;
	}

	/** Adds one to the last 32 bits of a counter block. */
	static void increment(byte[] counter) {
		for (int i = 15; i >= 12; i--) {
			// Carries stay within the last four bytes. Example: 00 00 01 FF becomes 00 00 02 00,
			// and FF FF FF FF wraps to zeros.
			if (++counter[i] != 0) {
				return;
			}
		}
	}

	private static long readLong(byte[] b, int offset) {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			v = (v << 8) | (b[offset + i] & 0xff);
		}
		return v;
	}

	private static void writeLong(long v, byte[] b, int offset) {
		for (int i = 0; i < 8; i++) {
			b[offset + i] = (byte) (v >>> (56 - 8 * i));
		}
	}

	// ---- the instance form ----

	/**
	 * Sets up one message: the AES key, IV and associated data, the tag to check when decrypting
	 * (or null), the tag size (bits when encrypting; a given tag sets its own length), and a
	 * count of blocks the counter starts past its first value (0 as the standard has it).
	 */
	void init(byte[] key, byte[] iv, byte[] aad, byte[] tag, int macSize, long counter, boolean encrypt) throws ValidationException {
		this.encrypting = encrypt;
		this.counterOffset = counter;
		this.tag = tag;
		initialize(key, iv, aad, macSize);
	}

	/**
	 * Starts again with a new IV and associated data. A null key keeps the current one, which
	 * only a core set to reuse its key allows.
	 */
	void initialize(byte[] key, byte[] iv, byte[] aad, int macSize) throws ValidationException {
		if (key != null) {
			if (key.length != 16 && key.length != 24 && key.length != 32) {
				throw new ValidationException("Invalid key size: " + key.length * 8 + " bits.");
			}
			state.indexes = new int[64];
			state.mode = AesCipher.expandKey(key, 0, key.length, state.indexes, new int[64]);
		} else if (state.indexes == null || !reuseKey) {
			throw new ValidationException("Key must be specified.");
		}
		if (iv == null || iv.length == 0) {
			throw new ValidationException("IV must be specified.");
		}
		// A given decryption tag keeps its own length. Sizes above 16 are bits, others bytes: 128
		// gives 16 and 12 stays 12.
		if (encrypting || tag == null) {
			tagLength = macSize > 16 ? macSize / 8 : macSize;
		}
		this.iv = iv.clone();
		this.aad = aad == null ? new byte[0] : aad.clone();
		restart();
	}

	private void restart() {
		start(state);
		applyKey(state, iv);
		// The counter is advanced again on every restart, so the offset holds for each message.
		for (long i = 0; i < counterOffset; i++) {
			increment(state.iv);
		}
		applyNonce(state, aad);
		finished = false;
	}

	void setReuseKey(boolean reuse) {
		reuseKey = reuse;
	}

	/** Encrypts one chunk of the message. */
	byte[] finishEncrypt(byte[] chunk) throws ValidationException {
		checkOpen();
		byte[] out = new byte[chunk.length];
		process(state, chunk, out, true);
		return out;
	}

	/** Decrypts one chunk of the message. */
	byte[] finishDecrypt(byte[] chunk) throws ValidationException {
		checkOpen();
		byte[] out = new byte[chunk.length];
		// process takes (plain, cipher), so out receives the plaintext from chunk.
		process(state, out, chunk, false);
		return out;
	}

	/**
	 * Transforms the last bytes and ends the message: an encryptor keeps the new tag, a decryptor
	 * compares the computed tag with the one it was given and fails if they differ.
	 */
	byte[] processBytes(byte[] input, int offset, int length) throws ValidationException {
		checkOpen();
		byte[] chunk = new byte[length];
		System.arraycopy(input, offset, chunk, 0, length);
		byte[] out = encrypting ? finishEncrypt(chunk) : finishDecrypt(chunk);
		if (encrypting) {
			tag = new byte[tagLength];
			computeTag(state, tag);
		} else {
			if (tag == null || tag.length == 0) {
				throw new ValidationException("Tag must be specified.");
			}
			byte[] computed = new byte[tag.length];
			computeTag(state, computed);
			// All bytes are compared with no early exit, so timing doesn't depend on where they
			// differ.
			int diff = 0;
			for (int i = 0; i < tag.length; i++) {
				diff |= computed[i] ^ tag[i];
			}
			if (diff != 0) {
				// A failed check also ends the message. With reuseKey, nothing is restarted after
				// a failure.
				finished = true;
				throw new ValidationException("Failed to decrypt: invalid cipher/tag.");
			}
		}
		finished = true;
		if (reuseKey) {
			restart();
		}
		return out;
	}

	private void checkOpen() throws ValidationException {
		if (finished) {
			throw new ValidationException("The message is complete; initialize with a new IV first.");
		}
	}

	byte[] getTag() {
		return tag;
	}

	void setTag(byte[] tag) {
		this.tag = tag;
	}
}
