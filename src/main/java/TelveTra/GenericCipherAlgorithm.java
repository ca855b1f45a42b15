/*
 * Builds the transforms for the cipher names CipherConfigurer passes in. The constructor checks
 * the name and sets the legal key and block sizes along with the default key size. createEncryptor
 * and createDecryptor then pick a transform for that name: nested block or stream engines for AES,
 * DES, triple DES and RC4, and a wrapper around javax.crypto.Cipher for the rest. The mode,
 * padding and feedback size inherited from SymmetricCipher are read when a transform is created,
 * so changes made after that don't reach an existing transform.
 */
package TelveTra;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A block or stream cipher chosen by name (CipherConfigurer): "aes", "des", "3des"/"tripledes"
 * and "arcfour" run on the library's own engines; "blowfish", "cast5"/"cast128",
 * "chacha20-poly1305" and "aes-ccm" on the platform's, from the named security provider (null for
 * the default), where it has them.
 */
class GenericCipherAlgorithm extends SymmetricCipher {

	private final String name;
	private final String securityProvider;

	GenericCipherAlgorithm(String name, String securityProvider) throws ValidationException {
		// The lowercased name is what both switches in this class compare against.
		this.name = name.toLowerCase();
		this.securityProvider = securityProvider;
		switch (this.name) {
		case "aes":
			// The arguments are the minimum key, maximum key, key step, block size and default key
			// size, all in bits: AES allows keys of 128, 192 and 256 bits.
			sizes(128, 256, 64, 128, 256);
			break;
		case "des":
			sizes(64, 64, 0, 64, 64);
			break;
		case "3des":
		case "tripledes":
			sizes(128, 192, 64, 64, 192);
			break;
		case "arcfour":
			// RC4 also sets mode 6 and padding 1, which paddingName would map to NoPadding.
			sizes(40, 2048, 8, 8, 128);
			mode = 6;
			padding = 1;
			break;
		case "blowfish":
			sizes(32, 448, 8, 64, 128);
			break;
		case "cast5":
		case "cast128":
			sizes(40, 128, 8, 64, 128);
			break;
		case "chacha20-poly1305":
			sizes(256, 256, 0, 96, 256);
			break;
		case "aes-ccm":
			sizes(128, 256, 64, 128, 256);
			break;
		default:
			// An unknown name fails here, so the default branch in create only ever receives the
			// four platform-backed names.
			throw new ValidationException("Could not create symmetric algorithm: \"" + name + "\" not supported.");
		}
	}

	/**
	 * Each cipher gets one key range and one fixed block size, and its feedback size equals the
	 * block size.
	 */
	private void sizes(int minKey, int maxKey, int keyStep, int block, int key) {
		legalKeySizes = new SizeRange[] { new SizeRange(minKey, maxKey, keyStep) };
		legalBlockSizes = new SizeRange[] { new SizeRange(block, block, 0) };
		blockSize = feedbackSize = block;
		keySize = key;
	}

	@Override
	public Transform createEncryptor(byte[] key, byte[] iv) throws ValidationException {
		return create(key, iv, true);
	}

	@Override
	public Transform createDecryptor(byte[] key, byte[] iv) throws ValidationException {
		return create(key, iv, false);
	}

	private Transform create(byte[] key, byte[] iv, boolean encrypt) throws ValidationException {
		switch (name) {
		case "aes":
			return encrypt ? new AesEncryptor(key, iv, mode, padding, feedbackSize) : new AesDecryptor(key, iv, mode, padding, feedbackSize);
		case "des":
			return encrypt ? new DesEncryptor(key, iv, mode, padding, feedbackSize) : new DesDecryptor(key, iv, mode, padding, feedbackSize);
		case "3des":
		case "tripledes":
			return encrypt ? new TripleDesEncryptor(key, iv, mode, padding, feedbackSize) : new KeyedBlockCipher(key, iv, mode, padding, feedbackSize);
		case "arcfour":
			// RC4 ignores the IV and builds the same transform in both directions.
			return new Rc4Stream(key);
		default:
			return new PlatformCipher(key, iv, encrypt);
		}
	}

	/** AES in the encrypting layer. */
	static class AesEncryptor extends BlockCipherModeBase {
		private final int[] schedule = new int[64];
		private final int rounds;

		AesEncryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackBits) {
			super(iv, 16, 16, mode, padding, feedbackBits);
			rounds = AesCipher.expandKey(key, 0, key.length, schedule, new int[64]);
		}

		@Override
		protected void processBlock() {
			AesCipher.encryptBlock(buffer, schedule, rounds);
		}
	}

	/** AES in the decrypting layer; OFB, CFB and CTR run the cipher forwards. */
	static class AesDecryptor extends BlockModeCipher {
		private final int[] forward = new int[64];
		private final int[] inverse = new int[64];
		private final int rounds;

		AesDecryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackBits) {
			super(iv, 16, 16, mode, padding, feedbackBits);
			// A single expansion fills both the forward and the inverse round-key schedules.
			rounds = AesCipher.expandKey(key, 0, key.length, forward, inverse);
		}

		@Override
		protected void encryptBlock() {
			if (mode == 3 || mode == 4 || mode == 6) {
				AesCipher.encryptBlock(buffer, forward, rounds);
			} else {
				AesCipher.decryptBlock(buffer, inverse, rounds);
			}
		}
	}

	/** Triple DES in the encrypting layer; a 16-byte key uses its first half again as the third. */
	static class TripleDesEncryptor extends BlockCipherModeBase {
		private final int[] k1 = new int[32];
		private final int[] k2 = new int[32];
		private final int[] k3;

		TripleDesEncryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackBits) {
			super(iv, 8, 8, mode, padding, feedbackBits);
			// The key is read as 8-byte DES keys at offsets 0, 8 and 16.
			DesKeySchedule.expand(key, 0, k1);
			DesKeySchedule.expand(key, 8, k2);
			if (key.length == 24) {
				k3 = new int[32];
				DesKeySchedule.expand(key, 16, k3);
			} else {
				k3 = k1;
			}
		}

		@Override
		protected void processBlock() {
			TripleDes.encrypt(buffer, k1, k2, k3);
		}
	}

	/** RC4: XORs the key stream into the data, the same both ways. */
	static class Rc4Stream extends BlockCipherModeBase {
		private final Rc4Cipher rc4 = new Rc4Cipher();

		Rc4Stream(byte[] key) {
			// Passes no IV, mode 6, padding 1 and 8-bit feedback, and streaming marks the
			// transform as working on data of any length.
			super(null, 1, 1, 6, 1, 8);
			rc4.setKey(key);
			streaming = true;
		}

		@Override
		protected void processBlock() {
			XorKeyStreamCipher.xorInPlace(buffer, rc4);
		}
	}

	/** The platform's cipher of the algorithm, in the mode and padding set. */
	class PlatformCipher implements Transform {
		private final Cipher cipher;

		PlatformCipher(byte[] key, byte[] iv, boolean encrypt) throws ValidationException {
			String algorithmName;
			String transformation;
			switch (name) {
			case "blowfish":
				algorithmName = "Blowfish";
				transformation = "Blowfish/" + modeName() + "/" + paddingName();
				break;
			case "chacha20-poly1305":
				algorithmName = "ChaCha20";
				// The ChaCha20-Poly1305 and CCM transformations are fixed strings and ignore the
				// mode and padding settings.
				transformation = "ChaCha20-Poly1305";
				break;
			case "aes-ccm":
				algorithmName = "AES";
				transformation = "AES/CCM/NoPadding";
				break;
			default:
				algorithmName = "CAST5";
				transformation = "CAST5/" + modeName() + "/" + paddingName();
				break;
			}
			try {
				cipher = securityProvider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, securityProvider);
				SecretKeySpec keySpec = new SecretKeySpec(key, algorithmName);
				int direction = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
				// Mode 2 is ECB in modeName's table, which takes no IV, whereas ChaCha20-Poly1305
				// and CCM always take a nonce.
				if (mode == 2 && !transformation.startsWith("ChaCha") && !transformation.contains("CCM")) {
					cipher.init(direction, keySpec);
				} else {
					cipher.init(direction, keySpec, new IvParameterSpec(iv));
				}
			} catch (Exception e) {
				// Any failure, such as an unknown algorithm or provider or a bad key or IV, is
				// reported as a ValidationException.
				throw new ValidationException("Could not create symmetric algorithm \"" + name + "\": " + e.getMessage());
			}
		}

		private String modeName() {
			String[] names = { "CBC", "CBC", "ECB", "OFB", "CFB", "CTS", "CTR" };
			// The table is indexed by mode number, and 0 or an out-of-range mode falls back to
			// CBC; mode 4 with an 8-bit feedback size gives "CFB8", while with 128 bits it gives
			// "CFB".
			String base = mode >= 1 && mode <= 6 ? names[mode] : "CBC";
			return (mode == 3 || mode == 4) && feedbackSize == 8 ? base + "8" : base;
		}

		private String paddingName() {
			return padding == 2 ? "PKCS5Padding" : padding == 5 ? "ISO10126Padding" : "NoPadding";
		}

		@Override
		public boolean isFinished() {
			return true;
		}

		@Override
		public int getInputSize() {
			return cipher.getBlockSize();
		}

		@Override
		public int getOutputSize() {
			return cipher.getBlockSize();
		}

		@Override
		public int transformTo(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
			// update may write fewer bytes than count while it buffers a partial block, and it
			// returns the number it actually wrote.
			return cipher.update(input, offset, count, output, outOffset);
		}

		@Override
		public byte[] transformCopy(byte[] input, int offset, int count) throws Exception {
			// doFinal ends the message, flushing buffered bytes and applying padding or tag
			// checks, and returns a new array.
			return cipher.doFinal(input, offset, count);
		}
	}
}
