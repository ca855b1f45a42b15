/*
 * Checks the library's block ciphers, stream ciphers, AEAD front ends, digests, mask generator and
 * DSA key against known answers. Most tests encrypt a vector, compare the hex, decrypt it back,
 * and then feed the same data in pieces to show that chaining, counters or hash state carry across
 * calls. Mode and padding are plain integers set on GenericCipherAlgorithm or passed to
 * constructors; the comments on each case give the meaning of those values used. The static
 * DefaultData.allowWeakAlgorithms flag is shared by all tests: the DES test turns it off and sets
 * it back to true in a finally block, and the settings test expects it to read "true".
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/**
 * The bundled ciphers and digests against published vectors: FIPS 197 and SP 800-38A (AES),
 * the GCM specification's test cases, FIPS 81 (DES), SP 800-67 (3DES), FIPS 180-4 (SHA),
 * RFC 2202 (HMAC-SHA1), PKCS #1 (MGF1), and the usual RC4 and XTEA vectors.
 */
class CipherTest {

	/**
	 * Both hex helpers use lowercase output, so expected strings must be written in lowercase.
	 */
	private static byte[] hex(String text) {
		return HexFormat.of().parseHex(text);
	}

	private static String hex(byte[] data) {
		return HexFormat.of().formatHex(data);
	}

	private static byte[] ascii(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * Four 16-byte blocks, 64 bytes in all, shared by the ECB, CBC and CBC-MAC cases.
	 */
	private static final String SP800_38A_PLAIN = "6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51"
		+ "30c81c46a35ce411e5fbc1191a0a52eff69f2445df4f9b17ad2b417be66c3710";

	@Test
	void aesBlockRoutinesMatchFips197() {
		byte[] plain = hex("00112233445566778899aabbccddeeff");
		String[][] cases = {
			{ "000102030405060708090a0b0c0d0e0f", "69c4e0d86a7b0430d8cdb78070b4c55a" },
			{ "000102030405060708090a0b0c0d0e0f1011121314151617", "dda97ca4864cdfe06eaf70a0ec0d7191" },
			{ "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f", "8ea2b7ca516745bfeafc49904b496089" } };
		for (String[] c : cases) {
			byte[] key = hex(c[0]);
			// The expanded key holds 4 words per round plus 4, so 60 words for 14 rounds; 64 ints
			// fit every key size.
			int[] forward = new int[64];
			int[] inverse = new int[64];
			int rounds = AesCipher.expandKey(key, 0, key.length, forward, inverse);
			// Round count follows key length: 16 bytes give 10 rounds, 24 give 12, 32 give 14.
			assertEquals(6 + key.length / 4, rounds);
			byte[] block = plain.clone();
			AesCipher.encryptBlock(block, forward, rounds);
			assertEquals(c[1], hex(block));
			AesCipher.decryptBlock(block, inverse, rounds);
			assertArrayEquals(plain, block);
		}
	}

	@Test
	void aesEcbAndCbcThroughTheConfigurer() throws Exception {
		// AES-128 ECB, SP 800-38A F.1.1, with no padding.
		GenericCipherAlgorithm ecb = new GenericCipherAlgorithm("aes", null);
		// Mode 2 is ECB and padding 1 is none here, so 64 bytes in give exactly 64 bytes out.
		ecb.mode = 2;
		ecb.padding = 1;
		byte[] key128 = hex("2b7e151628aed2a6abf7158809cf4f3c");
		byte[] plain = hex(SP800_38A_PLAIN);
		Transform enc = ecb.createEncryptor(key128, null);
		assertEquals("3ad77bb40d7a3660a89ecaf32466ef97f5d3d58503b9699de785895a96fdbaaf"
			+ "43b1cd7f598ece23881b00e3ed0306887b0c785e27e8ad3f8223207104725dd4", hex(enc.transformCopy(plain, 0, 64)));

		// AES-256 CBC, SP 800-38A F.2.5, as CipherConfigurer sets it up: CBC with PKCS#7 padding.
		byte[] key256 = hex("603deb1015ca71be2b73aef0857d77811f352c073b6108d72d9810a30914dff4");
		byte[] iv = hex("000102030405060708090a0b0c0d0e0f");
		CipherConfigurer encrypting = new CipherConfigurer();
		encrypting.initialize("AES", key256, iv, true, 0, 0, "");
		byte[] cipher = encrypting.transform.transformCopy(plain, 0, 64);
		// 64 bytes are whole blocks, yet PKCS#7 still adds a full 16-byte padding block: 64 + 16 =
		// 80. Only the first 64 are compared with the vector.
		assertEquals(80, cipher.length);
		assertEquals("f58c4c04d6e5f1ba779eabfb5f7bfbd69cfc4e967edb808d679f777bc6702c7d"
			+ "39f23369a9d9bacfa530e26304231461b2eb05e2c39be9fcda6c19078c6a9d1b", hex(Arrays.copyOf(cipher, 64)));
		CipherConfigurer decrypting = new CipherConfigurer();
		decrypting.initialize("aes", key256, iv, false, 0, 0, "");
		assertArrayEquals(plain, decrypting.transform.transformCopy(cipher, 0, cipher.length));

		// The chaining carries across calls: blocks given one call at a time give the same result.
		Transform stepwise = new GenericCipherAlgorithm("aes", null).createEncryptor(key256, iv);
		byte[] out = new byte[64];
		// Offered 37 bytes, only the 32 in whole blocks are encrypted and reported; the test
		// resumes at offset 32, so the other 5 are not held over.
		assertEquals(32, stepwise.transformBlock(plain, 0, 37, out, 0));
		assertEquals(32, stepwise.transformBlock(plain, 32, 32, out, 32));
		assertEquals(hex(Arrays.copyOf(cipher, 64)), hex(out));
	}

	@Test
	void aesModesAndPaddingsRoundTrip() throws Exception {
		byte[] key = hex("000102030405060708090a0b0c0d0e0f");
		byte[] iv = hex("0f0e0d0c0b0a09080706050403020100");
		// The text is 40 bytes, not a whole number of 16-byte blocks, so each padding has work to
		// do and unpadded CBC must refuse it.
		byte[] plain = ascii("forty-one bytes of text to cover padding");
		int[][] modePadding = { { 1, 2 }, { 2, 3 }, { 1, 4 }, { 3, 1 }, { 4, 1 }, { 6, 1 }, { 5, 1 } };
		for (int[] mp : modePadding) {
			GenericCipherAlgorithm alg = new GenericCipherAlgorithm("aes", null);
			alg.mode = mp[0];
			alg.padding = mp[1];
			byte[] cipher = alg.createEncryptor(key, iv).transformCopy(plain, 0, plain.length);
			// Each mode and padding pair must give back the plaintext; the message names the mode
			// that failed.
			assertArrayEquals(plain, alg.createDecryptor(key, iv).transformCopy(cipher, 0, cipher.length), "mode " + mp[0]);
		}
		// Unpadded CBC needs whole blocks; a wrong key shows up as bad padding.
		GenericCipherAlgorithm strict = new GenericCipherAlgorithm("aes", null);
		strict.padding = 1;
		// Default mode with padding 1 given 40 bytes leaves a partial block, which raises an
		// exception.
		assertThrows(Exception.class, () -> strict.createEncryptor(key, iv).transformCopy(plain, 0, plain.length));
		GenericCipherAlgorithm padded = new GenericCipherAlgorithm("aes", null);
		byte[] cipher = padded.createEncryptor(key, iv).transformCopy(plain, 0, plain.length);
		byte[] otherKey = key.clone();
		// Flipping one key bit turns the last block into noise, so the padding check fails with
		// ValidationException.
		otherKey[0] ^= 1;
		assertThrows(ValidationException.class, () -> padded.createDecryptor(otherKey, iv).transformCopy(cipher, 0, cipher.length));
		// Only the legal sizes and known names are taken.
		assertThrows(ValidationException.class, () -> new CipherConfigurer().initialize("aes", new byte[10], iv, true, 0, 0, ""));
		assertThrows(ValidationException.class, () -> new CipherConfigurer().initialize("rot13", key, iv, true, 0, 0, ""));
	}

	// GCM specification, test case 4.
	private static final byte[] GCM_KEY = hex("feffe9928665731c6d6a8f9467308308");
	private static final byte[] GCM_IV = hex("cafebabefacedbaddecaf888");
	private static final byte[] GCM_AAD = hex("feedfacedeadbeeffeedfacedeadbeefabaddad2");
	private static final byte[] GCM_PLAIN = hex("d9313225f88406e5a55909c5aff5269a86a7a9531534f7da2e4c303d8a318a72"
		+ "1c3c0c95956809532fcf0e2449a6b525b16aedf5aa0de657ba637b39");
	private static final String GCM_CIPHER = "42831ec2217774244b7221b784d0d49ce3aa212f2c02a4e035c17e2329aca12e"
		+ "21d514b25466931c7d8f6a5aac84aa051ba30b396a0aac973d58e091";
	private static final String GCM_TAG = "5bc94fbc3221a5db94fae95ae7121a47";

	@Test
	void aesGcmMatchesTheSpecificationAndRefusesATamperedTag() throws Exception {
		// The plaintext is 60 bytes, ending partway through the fourth 16-byte block, so the last
		// counter block is only partly used.
		byte[] key = GCM_KEY, iv = GCM_IV, aad = GCM_AAD, plain = GCM_PLAIN;
		String cipher = GCM_CIPHER;
		// Test case 4, through GcmMode.
		GcmMode gcm = new GcmMode();
		AeadEngine enc = gcm.createEncryptor(key, iv, aad);
		byte[] out = enc.transformCopy(plain, 0, plain.length);
		assertEquals(cipher, hex(out));
		assertEquals(GCM_TAG, hex(enc.getMac()));
		assertArrayEquals(plain, gcm.createDecryptor(key, iv, aad, enc.getMac()).transformCopy(out, 0, out.length));
		byte[] tampered = enc.getMac().clone();
		// A single flipped bit in the last tag byte must be enough to refuse the message.
		tampered[15] ^= 1;
		assertThrows(ValidationException.class, () -> gcm.createDecryptor(key, iv, aad, tampered).transformCopy(out, 0, out.length));
		byte[] flipped = out.clone();
		flipped[0] ^= 1;
		// Changing the ciphertext while keeping the right tag must fail as well, so the tag covers
		// the ciphertext.
		assertThrows(ValidationException.class, () -> gcm.createDecryptor(key, iv, aad, enc.getMac()).transformCopy(flipped, 0, flipped.length));

		// Test case 16 (256-bit key), through AesGcmCipher2, fed in pieces.
		byte[] key256 = hex("feffe9928665731c6d6a8f9467308308feffe9928665731c6d6a8f9467308308");
		AesGcmCipher2 gcm2 = new AesGcmCipher2();
		gcm2.setTagSize(128);
		AuthenticatedCipher enc2 = gcm2.createEncryptor(key256, iv, aad);
		byte[] out2 = new byte[plain.length];
		// 21 bytes first, then 39, so the split falls inside the second block and the keystream
		// position must carry over.
		enc2.transformBlock(plain, 0, 21, out2, 0);
		byte[] rest = enc2.transformCopy(plain, 21, plain.length - 21);
		System.arraycopy(rest, 0, out2, 21, rest.length);
		assertEquals("522dc1f099567d07f47f37a32a84427d643a8cdcbfe5c0c97598a2bd2555d1aa"
			+ "8cb08e48590dbb3da7b08b1056828838c5f61e6393ba7a0abcc9f662", hex(out2));
		assertEquals("76fc6ece0f4e1768cddf8853bb2d551b", hex(enc2.getTag()));
		assertArrayEquals(plain, gcm2.createDecryptor(key256, iv, aad, enc2.getTag()).transformCopy(out2, 0, out2.length));
		byte[] shortTag = Arrays.copyOf(enc2.getTag(), 12);
		// A 12-byte tag given to a cipher set for 128-bit tags fails with ArchiveException, not
		// ValidationException.
		assertThrows(ArchiveException.class, () -> gcm2.createDecryptor(key256, iv, aad, shortTag).transformCopy(out2, 0, out2.length));
		// A key size outside 128..256 is refused.
		assertThrows(ValidationException.class, () -> gcm2.setKey(new byte[8]));
	}

	@Test
	void desAndTripleDesMatchPublishedVectors() throws Exception {
		// FIPS 81, CBC: "Now is the time for all ".
		DesAlgorithm des = new DesAlgorithm();
		byte[] key = hex("0123456789abcdef");
		byte[] iv = hex("1234567890abcdef");
		byte[] plain = ascii("Now is the time for all ");
		byte[] cipher = des.createEncryptor(key, iv).transformCopy(plain, 0, plain.length);
		// Output is exactly 24 bytes for 24 bytes in, so DesAlgorithm adds no padding block on
		// whole blocks.
		assertEquals("e5c7cdde872bf27c43e934008c389c0f683788499a7c05f6", hex(cipher));
		assertArrayEquals(plain, des.createDecryptor(key, iv).transformCopy(cipher, 0, cipher.length));
		// Weak and semi-weak keys are refused, parity bits ignored.
		assertThrows(ValidationException.class, () -> des.setKey(hex("0101010101010101")));
		// All zero bits differ from 0101010101010101 only in the parity bits, so it counts as the
		// same weak key.
		assertThrows(ValidationException.class, () -> des.setKey(hex("0000000000000000")));
		assertThrows(ValidationException.class, () -> des.setKey(hex("01fe01fe01fe01fe")));
		assertThrows(ValidationException.class, () -> des.setKey(hex("e001e001f101f101")));
		assertThrows(ValidationException.class, () -> des.setKey(hex("01e001e001f101f1")));
		// A key of the wrong size is refused for its size.
		assertTrue(assertThrows(ValidationException.class, () -> des.setKey(new byte[4])).getMessage().startsWith("Invalid key size"));
		// A valid key after the refused ones shows that a refusal leaves the object usable.
		des.setKey(key);
		// Without weak algorithms allowed, no DES transform is made.
		DefaultData.allowWeakAlgorithms = false;
		// The finally block sets the flag back so that later tests, which need DES and the "true"
		// setting, are not affected.
		try {
			assertThrows(ValidationException.class, () -> des.createEncryptor(key, iv));
		} finally {
			DefaultData.allowWeakAlgorithms = true;
		}

		// SP 800-67 example, three keys, ECB: encrypted by the 3DES encryptor, decrypted by
		// KeyedBlockCipher.
		byte[] key3 = hex("0123456789abcdef23456789abcdef01456789abcdef0123");
		byte[] fox = ascii("The qufck brown fox jump");
		String expected = "a826fd8ce53b855fcce21c8112256fe668d5c05dd9b6b900";
		GenericCipherAlgorithm triple = new GenericCipherAlgorithm("3des", null);
		triple.mode = 2;
		triple.padding = 1;
		assertEquals(expected, hex(triple.createEncryptor(key3, null).transformCopy(fox, 0, fox.length)));
		// Arguments match the encryptor above: mode 2, padding 1, 64-bit blocks, with an unused
		// zero IV; three 8-byte blocks make 24 bytes.
		KeyedBlockCipher decryptor = new KeyedBlockCipher(key3, new byte[8], 2, 1, 64);
		assertArrayEquals(fox, decryptor.transformCopy(hex(expected), 0, 24));
		// CBC with padding in the two-key form round trips.
		GenericCipherAlgorithm cbc = new GenericCipherAlgorithm("tripledes", null);
		// Sixteen key bytes select two-key 3DES; 21 bytes with padding come out as 24, three
		// 8-byte blocks.
		byte[] c = cbc.createEncryptor(Arrays.copyOf(key3, 16), iv).transformCopy(plain, 0, 21);
		assertArrayEquals(Arrays.copyOf(plain, 21), cbc.createDecryptor(Arrays.copyOf(key3, 16), iv).transformCopy(c, 0, c.length));
		// CTR (mode 6) round trips: KeyedBlockCipher runs the cipher forwards for it.
		cbc.mode = 6;
		cbc.padding = 1;
		// In CTR mode 21 bytes need no padding, and the same key stream undoes the encryption.
		c = cbc.createEncryptor(key3, iv).transformCopy(plain, 0, 21);
		assertArrayEquals(Arrays.copyOf(plain, 21), cbc.createDecryptor(key3, iv).transformCopy(c, 0, c.length));
	}

	@Test
	void rc4MatchesPublishedVectors() throws Exception {
		String[][] cases = { { "Key", "Plaintext", "bbf316e8d940af0ad3" }, { "Wiki", "pedia", "1021bf0420" },
			{ "Secret", "Attack at dawn", "4543cb48deea40ac797757fb1333" } };
		for (String[] c : cases) {
			Rc4Cipher rc4 = new Rc4Cipher();
			rc4.setKey(ascii(c[0]));
			byte[] data = ascii(c[1]);
			// RC4 XORs its key stream into the buffer, so the ASCII bytes become the ciphertext.
			XorKeyStreamCipher.xorInPlace(data, rc4);
			assertEquals(c[2], hex(data));
		}
		// The arcfour transform gives the same stream, split over two calls.
		Transform arcfour = new GenericCipherAlgorithm("arcfour", null).createEncryptor(ascii("Secret"), new byte[0]);
		byte[] plain = ascii("Attack at dawn");
		byte[] out = new byte[plain.length];
		// A 2-byte call then a 12-byte call must continue the same key stream and match the
		// one-shot vector.
		arcfour.transformBlock(plain, 0, 2, out, 0);
		System.arraycopy(arcfour.transformCopy(plain, 2, plain.length - 2), 0, out, 2, plain.length - 2);
		assertEquals("4543cb48deea40ac797757fb1333", hex(out));
	}

	@Test
	void xteaMatchesTheReferenceAndRoundTrips() throws Exception {
		// Zero 128-bit key, zero 8-byte block, 32 rounds, 64-bit block, mode 2 and padding 1 as in
		// the ECB cases.
		KeyedStreamCipher xtea = new KeyedStreamCipher(new byte[16], new byte[8], 2, 1, 32, 64);
		assertEquals("dee9d4d8f7131ed9", hex(xtea.transformCopy(new byte[8], 0, 8)));
		byte[] key = hex("000102030405060708090a0b0c0d0e0f");
		byte[] plain = ascii("XTEA round trip!");
		byte[] cipher = new KeyedStreamCipher(key, new byte[8], 2, 1, 32, 64).transformCopy(plain, 0, 16);
		// A 128-bit key loads as four 32-bit words.
		int[] schedule = new int[4];
		XteaCipher.loadKey(key, schedule);
		byte[] back = new byte[16];
		// Each 8-byte block is decrypted alone, which works because mode 2 chains nothing between
		// blocks.
		for (int i = 0; i < 16; i += 8) {
			byte[] block = Arrays.copyOfRange(cipher, i, i + 8);
			XteaCipher.decipher(block, schedule, 32, 1);
			System.arraycopy(block, 0, back, i, 8);
		}
		assertArrayEquals(plain, back);
	}

	@Test
	void digestsMatchFips180AndRfc2202() throws Exception {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(new Sha1Digest().transform(ascii("abc"))));
		// Sha1Digest given a key computes HMAC-SHA1; here the key is 20 bytes of 0x0b.
		assertEquals("b617318655057264e28bc0b6fb378c8ef146be00",
			hex(new Sha1Digest(hex("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b")).transform(ascii("Hi There"))));
		Sha512Digest224 sha = new Sha512Digest224();
		assertEquals("4634270f707b6a54daae7530460842e20e37ed265ceee9a43e8924aa", hex(sha.transform(ascii("abc"))));
		// 112 bytes, 896 bits, which take the SHA-512 padding into a second 128-byte block.
		byte[] long896 = ascii("abcdefghbcdefghicdefghijdefghijkefghijklfghijklmghijklmnhijklmno"
			+ "ijklmnopjklmnopqklmnopqrlmnopqrsmnopqrstnopqrstu");
		assertEquals("23fec5bb94d60b23308192640b0c453335d664734fe40e7268674af9", hex(sha.transform(long896)));
		// Fed in pieces, and cloned half way, it gives the same hash.
		Sha512Digest224 pieces = new Sha512Digest224();
		// A null output with 100 bytes, less than one 128-byte block, leaves all input buffered,
		// so the clone must copy the partial buffer as well as the chaining state.
		pieces.transformTo(long896, 0, 100, null, 0);
		Sha512Digest224 copy = (Sha512Digest224) pieces.clone();
		copy.transformCopy(long896, 100, long896.length - 100);
		assertEquals("23fec5bb94d60b23308192640b0c453335d664734fe40e7268674af9", hex(copy.getBuffer()));
		assertThrows(ValidationException.class, () -> HashUtil.createHash("NOHASH"));
	}

	@Test
	void mgf1MatchesPkcs1() throws Exception {
		Pbkdf2Generator mgf = new Pbkdf2Generator();
		// Output length is free: 3 bytes, then 50, which is more than one hash output and needs
		// several counter rounds.
		assertEquals("1ac907", hex(mgf.deriveBytes(ascii("foo"), 3)));
		assertEquals("bc0c655e016bc2931d85a2e675181adcef7f581f76df2739da74faac41627be2"
			+ "f7f415c89e983fd0ce80ced9878641cb4876", hex(mgf.deriveBytes(ascii("bar"), 50)));
		// Changing the hash changes every output, so the same seed gives new bytes.
		mgf.setHashAlgorithm("SHA256");
		assertEquals("382576a7841021cc28fc4c0948753fb8", hex(mgf.deriveBytes(ascii("bar"), 16)));
		assertThrows(NullArgumentException.class, () -> mgf.deriveBytes(null, 5));
		assertThrows(IndexOutOfBoundsException.class, () -> mgf.deriveBytes(ascii("bar"), -1));
	}

	@Test
	void dsaKeyDerivesItsPublicValue() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
		// A real 1024-bit key pair from the platform gives p, q, g, x and a known y to check
		// against.
		generator.initialize(1024);
		java.security.KeyPair pair = generator.generateKeyPair();
		DSAPrivateKey priv = (DSAPrivateKey) pair.getPrivate();
		DsaKey key = new DsaKey();
		key.prime = priv.getParams().getP();
		key.subprime = priv.getParams().getQ();
		key.generator = priv.getParams().getG();
		key.privateKeyX = priv.getX();
		// buildKeys computes y as g to the power x mod p and wraps it as a platform public key;
		// both forms are compared below.
		key.buildKeys(null);
		assertEquals(((DSAPublicKey) pair.getPublic()).getY(), key.publicKeyY);
		assertEquals(((DSAPublicKey) pair.getPublic()).getY(), ((DSAPublicKey) key.publicKey).getY());
		// Key size is the bit length of the prime p, here 1024.
		assertEquals(1024, key.getKeySize());
		DsaKey missing = new DsaKey();
		missing.prime = BigInteger.TEN;
		// With only p set, building the keys fails with ArchiveException instead of computing from
		// null parts.
		assertThrows(ArchiveException.class, () -> missing.buildKeys(null));
	}

	@Test
	void theOtherGcmFrontEndsAgree() throws Exception {
		// AesCipherFactory: one call each way.
		AesCipherFactory factory = new AesCipherFactory();
		// Three arguments make an encryptor; adding the expected tag as a fourth makes a
		// decryptor.
		AeadCipher enc = factory.createCipher(GCM_KEY, GCM_IV, GCM_AAD);
		byte[] out = enc.transformCopy(GCM_PLAIN, 0, GCM_PLAIN.length);
		assertEquals(GCM_CIPHER, hex(out));
		assertEquals(GCM_TAG, hex(enc.getTag()));
		assertArrayEquals(GCM_PLAIN, factory.createCipher(GCM_KEY, GCM_IV, GCM_AAD, enc.getTag()).transformCopy(out, 0, out.length));
		// decrypted in two parts, the second call returns the whole message
		AeadCipher parts = factory.createCipher(GCM_KEY, GCM_IV, GCM_AAD, enc.getTag());
		// The first 32 bytes go into a throwaway buffer; the later call returns all 60 plaintext
		// bytes, so the output does not depend on that buffer.
		parts.transformBlock(out, 0, 32, new byte[32], 0);
		assertArrayEquals(GCM_PLAIN, parts.transformCopy(out, 32, out.length - 32));
		// Replacing the first tag byte with 00 changes the tag, since the expected tag does not
		// start with 00.
		byte[] bad = hex("00" + GCM_TAG.substring(2));
		CipherException refused = assertThrows(CipherException.class,
			() -> factory.createCipher(GCM_KEY, GCM_IV, GCM_AAD, bad).transformCopy(out, 0, out.length));
		// A tag mismatch gives CipherException with code 2001.
		assertEquals(2001, refused.getCode());
		// AesGcmCipher: streamed in two calls, with a 128-bit tag.
		AesGcmCipher gcm = new AesGcmCipher();
		gcm.setTagLength(128);
		AeadCipher streamed = gcm.createEncrypter(GCM_KEY, GCM_IV, GCM_AAD);
		byte[] out2 = new byte[GCM_PLAIN.length];
		streamed.transformBlock(GCM_PLAIN, 0, 30, out2, 0);
		System.arraycopy(streamed.transformCopy(GCM_PLAIN, 30, GCM_PLAIN.length - 30), 0, out2, 30, GCM_PLAIN.length - 30);
		assertEquals(GCM_CIPHER, hex(out2));
		assertEquals(GCM_TAG, hex(streamed.getTag()));
		assertArrayEquals(GCM_PLAIN, gcm.createDecrypter(GCM_KEY, GCM_IV, GCM_AAD, streamed.getTag()).transformCopy(out2, 0, out2.length));
		assertThrows(CipherException.class, () -> gcm.createDecrypter(GCM_KEY, GCM_IV, GCM_AAD, bad).transformCopy(out2, 0, out2.length));
		// Restarted with the right tag, the decrypter checks against that tag.
		AeadCipher restarted = gcm.createDecrypter(GCM_KEY, GCM_IV, GCM_AAD, bad);
		// reinit replaces the IV, AAD, expected tag and tag length, so the wrong tag given at
		// creation is no longer used.
		restarted.reinit(GCM_IV, GCM_AAD, streamed.getTag(), 128);
		assertArrayEquals(GCM_PLAIN, restarted.transformCopy(out2, 0, out2.length));
		// A tag length of 130 bits is refused.
		assertThrows(ValidationException.class, () -> gcm.setTagLength(130));
	}

	@Test
	void twofishAndXxteaMatchPublishedVectors() throws Exception {
		// Twofish: the ECB_TBL chain for a zero 256-bit key, as CBC with a zero IV; and back.
		CipherSpec twofish = new CipherSpec();
		Transform enc = twofish.createEncryptor(new byte[32], new byte[16]);
		// With a zero IV and zero plaintext, CBC feeds each ciphertext block back as the next
		// input, so two blocks give the first two links of the zero-key chain.
		byte[] cipher = enc.transformCopy(new byte[32], 0, 32);
		assertEquals("57ff739d4dc92c1bd7fc01700cc8216fd43bb7556ea32e46f2a282b7d45b4e0d", hex(cipher));
		assertArrayEquals(new byte[32], twofish.createDecryptor(new byte[32], new byte[16]).transformCopy(cipher, 0, 32));
		int[] subkeys = new int[40];
		// 40 subkeys and four 256-entry key-dependent tables, 1024 ints in all.
		int[] sboxes = new int[1024];
		BlockOps.expandKey(new byte[16], subkeys, sboxes);
		byte[] block = new byte[16];
		BlockOps.encrypt(block, subkeys, sboxes);
		assertEquals("9f589f5cf6122c32b6bfec2f2ae8c35a", hex(block));
		// XXTEA: zero key, zero 8-byte block.
		assertEquals("ab043705808c5d57", hex(new BlockCipherStream(new byte[16], new byte[8], 2, 1, 64).transformCopy(new byte[8], 0, 8)));
		// In OFB the same transform decrypts.
		byte[] key = ascii("sixteen byte key");
		byte[] iv = ascii("iv of 16 bytes!!");
		byte[] plain = ascii("a message of thirty-five characters");
		// OFB encrypts the IV over and over and XORs the result, so 35 bytes need no padding and a
		// second encryptor undoes the first.
		byte[] ofb = new BlockCipherStream(key, iv, 3, 1, 128).transformCopy(plain, 0, plain.length);
		assertArrayEquals(plain, new BlockCipherStream(key, iv, 3, 1, 128).transformCopy(ofb, 0, ofb.length));
	}

	@Test
	void chachaStreamCiphersMatchRfc8439() throws Exception {
		byte[] key = hex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
		// The 12-byte nonce sits at the start of a zero-filled 64-byte array.
		byte[] iv = Arrays.copyOf(hex("000000000000004a00000000"), 64);
		byte[] plain = ascii("Ladies and Gentlemen of the class of '99: If I could offer you only one tip for the future, sunscreen would be it.");
		String expected = "6e2e359a2568f98041ba0728dd0d6981e97e7aec1d4360c20a27afccfd9fae0b"
			+ "f91b65c5524733ab8f593dabcd62b3571639d624e65152ab8f530c359f0861d8";
		// Section 2.4.2: block counter 1, 20 rounds, 32-bit counter.
		byte[] out = new CtrStreamCipher(key, iv, 6, 1, 1L, 20, 1).transformCopy(plain, 0, plain.length);
		// Only the first 64 bytes, one key-stream block, are checked against the vector.
		assertEquals(expected, hex(Arrays.copyOf(out, 64)));
		byte[] out2 = new KeyStreamCipher(key, iv, 6, 1, 1L, 20, 1).transformCopy(plain, 0, plain.length);
		// KeyStreamCipher, given the same arguments, must give the same bytes.
		assertArrayEquals(out, out2);
		// Appendix A.2 #1 through RoundedStreamCipher (counter 0), and a split round trip.
		RoundedStreamCipher chacha = new RoundedStreamCipher();
		assertEquals("76b8e0ada0f13d90405d6ae55386bd28bdd219b8a08ded1aa836efcc8b770dc7"
			+ "da41597c5157488d7724e03fb8d84a376a43b8f41518a11cc387b669b2ee6586",
			hex(chacha.createEncryptor(new byte[32], new byte[64]).transformCopy(new byte[64], 0, 64)));
		Transform enc = chacha.createEncryptor(key, iv);
		byte[] cipher = new byte[plain.length];
		// A split at 70 falls past the first 64-byte block, so the counter and position in the
		// block must carry over.
		enc.transformBlock(plain, 0, 70, cipher, 0);
		System.arraycopy(enc.transformCopy(plain, 70, plain.length - 70), 0, cipher, 70, plain.length - 70);
		assertArrayEquals(plain, chacha.createDecryptor(key, iv).transformCopy(cipher, 0, cipher.length));
		assertThrows(ValidationException.class, () -> chacha.setRounds(10));
		// A 20-byte key is refused; the key here must be 32 bytes.
		assertThrows(ValidationException.class, () -> new CtrStreamCipher(new byte[20], iv, 6, 1, 0L, 20, 1));
	}

	@Test
	void cbcMacIsTheLastCbcBlock() throws Exception {
		// SP 800-38A F.2.1: the MAC of the four blocks is the last ciphertext block.
		BlockCipherStream2 mac = new BlockCipherStream2(new GenericCipherAlgorithm("aes", null),
			hex("2b7e151628aed2a6abf7158809cf4f3c"), hex("000102030405060708090a0b0c0d0e0f"), 64, 3);
		// The result is the last ciphertext block of CBC over the four blocks, with this key and
		// IV.
		assertEquals("3ff1caa1681fac09120eca307586e1a7", hex(mac.transform(hex(SP800_38A_PLAIN))));
		// The same again, fed in pieces: the engine starts over after each result.
		mac.transformTo(hex(SP800_38A_PLAIN), 0, 20, null, 0);
		mac.transformCopy(hex(SP800_38A_PLAIN), 20, 44);
		assertEquals("3ff1caa1681fac09120eca307586e1a7", hex(mac.getBuffer()));
	}

	@Test
	void settingsAndNamesOfTheLibrary() throws Exception {
		CipherSuiteChecker suite = new CipherSuiteChecker(null, null);
		// Matching ignores case: "aes256gcm" and "AES128" are both found to be AES, and only the
		// first is GCM.
		suite.params.setText("aes256gcm");
		assertTrue(suite.isAes() && suite.isAesGcm());
		suite.params.setText("AES128");
		assertTrue(suite.isAes());
		assertFalse(suite.isAesGcm());
		// An empty anonymous subclass is made so the test can call configure.
		DefaultData settings = new DefaultData(new Object()) {
		};
		// Asked with no value, CryptoProvider returns the name of the built-in provider.
		assertEquals("/n software Default Crypto Provider", settings.configure("CryptoProvider"));
		// Hash names match with or without the hyphen and in either case; SHA-512/224 gives 28
		// bytes, 224 bits.
		assertTrue(CryptoProvider.getProvider().matchesPrimary("sha-512/224"));
		assertEquals(28, CryptoProvider.getProvider().getEntry("SHA512/224").getOutputSize());
		// A provider class that cannot be found fails with ArchiveException.
		assertThrows(ArchiveException.class, () -> settings.configure("CryptoProvider=no.such.Provider"));
		// The value reads "true" because the DES test's finally sets the shared flag back.
		assertEquals("true", settings.configure("AllowWeakAlgorithms"));
	}
}
