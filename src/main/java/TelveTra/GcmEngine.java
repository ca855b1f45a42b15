package TelveTra;

/**
 * AES-GCM over the state holders of AesGcmCipher (GcmState, streaming) and AesCipherFactory
 * (CipherContext, one call), on GcmCore's counter mode and hash.
 *
 * In a GcmState, hashKeyWords holds the AES round keys, blockIndex the round count, hashTable the
 * direction (1 encrypting), counter the next counter block, keyStream the current key-stream block
 * with bufferedCount its bytes used, cipher the ciphertext so far, nonce and aad the IV and
 * associated data, ivLength the tag length in bytes, and ready whether init has run.
 */
final class GcmEngine {

	private GcmEngine() {
	}

	/** Sets up a message; tagBits is the tag length in bits. */
	static void init(AesGcmCipher.GcmState state, boolean encrypt, byte[] key, byte[] nonce, byte[] aad, int tagBits) {
		if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
			throw new ArchiveException(2001, "Invalid key size.");
		}
		if (nonce == null || nonce.length == 0) {
			throw new ArchiveException(2001, "IV must be specified.");
		}
		state.hashKeyWords = new int[64];
		state.blockIndex = AesCipher.expandKey(key, 0, key.length, state.hashKeyWords, new int[64]);
		// Direction is kept as 1 (encrypt) or 0 (decrypt) in hashTable[0].
		state.hashTable = new int[] { encrypt ? 1 : 0 };
		state.nonce = nonce.clone();
		state.aad = aad == null ? new byte[0] : aad.clone();
		// Bits to bytes. Example: 128 gives 16 and 96 gives 12.
		state.ivLength = tagBits / 8;
		CryptoState s = begin(state);
		// Only the first text counter (J0 + 1) is kept; the hash state is rebuilt in finish.
		state.counter = s.iv.clone();
		// 16 forces a fresh key-stream block on the first byte.
		state.bufferedCount = 16;
		state.cipher = new ByteStack();
		state.aadBits = (long) state.aad.length * 8;
		state.dataBits = 0;
		state.ready = true;
	}

	/** GcmCore's state for the key, IV and associated data, its hash key and counter computed. */
	private static CryptoState begin(AesGcmCipher.GcmState state) {
		CryptoState s = new CryptoState();
		s.indexes = state.hashKeyWords;
		s.mode = state.blockIndex;
		GcmCore.start(s);
		GcmCore.applyKey(s, state.nonce);
		GcmCore.applyNonce(s, state.aad);
		return s;
	}

	/** Encrypts or decrypts length bytes of in into out. */
	static void process(AesGcmCipher.GcmState state, byte[] in, int inOff, int length, byte[] out, int outOff) throws ValidationException {
		if (!state.ready) {
			throw new CipherException("The cipher is not initialized.");
		}
		boolean encrypt = state.hashTable[0] == 1;
		for (int i = 0; i < length; i++) {
			if (state.bufferedCount == 16) {
				System.arraycopy(state.counter, 0, state.keyStream, 0, 16);
				AesCipher.encryptBlock(state.keyStream, state.hashKeyWords, state.blockIndex);
				GcmCore.increment(state.counter);
				state.bufferedCount = 0;
			}
			byte b = in[inOff + i];
			byte result = (byte) (b ^ state.keyStream[state.bufferedCount++]);
			out[outOff + i] = result;
			// The ciphertext is kept so finish can hash it all at once. Memory grows with the
			// message.
			state.cipher.append(encrypt ? result : b);
		}
		state.dataBits += (long) length * 8;
	}

	/** Transforms the last bytes of the message in place and fills tag with the computed tag. */
	static void finish(AesGcmCipher.GcmState state, byte[] data, byte[] tag) throws ValidationException {
		// Works in place, since each byte is read before it is written at the same index.
		process(state, data, 0, data.length, data, 0);
		// A fresh state with the same key, IV and associated data gives the hash its starting
		// point. Its counter goes unused.
		CryptoState s = begin(state);
		byte[] cipherText = state.cipher.buffer();
		for (int i = 0; i < state.cipher.size(); i++) {
			GcmCore.hashCipherText(s, cipherText[i]);
		}
		GcmCore.computeTag(s, tag);
		// process refuses further bytes until init runs again.
		state.ready = false;
	}

	/**
	 * One whole message in place: encrypting fills context.tag (made by the caller at the tag
	 * length); decrypting checks the data against context.tag and fails with 2001 if they differ.
	 */
	static void process(AesCipherFactory.CipherContext context, byte[] data, int offset, int length, boolean encrypt) throws CipherException {
		byte[] key = context.key;
		if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
			throw new CipherException("Invalid key size.");
		}
		CryptoState s = new CryptoState();
		s.indexes = new int[64];
		s.mode = AesCipher.expandKey(key, 0, key.length, s.indexes, new int[64]);
		GcmCore.start(s);
		GcmCore.applyKey(s, context.nonce);
		GcmCore.applyNonce(s, context.aad);
		byte[] input = new byte[length];
		System.arraycopy(data, offset, input, 0, length);
		byte[] output = new byte[length];
		if (encrypt) {
			GcmCore.process(s, input, output, true);
			// The tag length is context.tag's length, and it must be at most 16.
			GcmCore.computeTag(s, context.tag);
		} else {
			if (context.tag == null || context.tag.length == 0) {
				throw new CipherException("Tag must be specified.");
			}
			GcmCore.process(s, output, input, false);
			byte[] computed = new byte[context.tag.length];
			GcmCore.computeTag(s, computed);
			// Differing lengths also compare unequal.
			if (!java.security.MessageDigest.isEqual(computed, context.tag)) {
				throw new CipherException(2001, "Failed to decrypt: invalid cipher/tag.");
			}
		}
		// Copied back only after the tag check, so a failed decryption leaves data unchanged.
		System.arraycopy(output, 0, data, offset, length);
	}
}
