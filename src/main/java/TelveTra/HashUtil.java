package TelveTra;

/**
 * Makes hash transforms by name and reads their results.
 */
final class HashUtil {

	private HashUtil() {
	}

	/** "SHA1"/"SHA-1", "SHA512/224" or any other digest name the platform knows. */
	static StreamTransform createHash(String name) throws ValidationException {
		// SHA-1 and SHA-512/224 use the library's own digests; every other name goes to the
		// platform.
		String platform = DigestBase.platformName(name);
		if (platform.equals("SHA-1")) {
			return new Sha1Digest();
		}
		if (platform.equals("SHA-512/224")) {
			return new Sha512Digest224();
		}
		return new DigestBase(name, null);
	}

	/** The hash size in bits. */
	static int getHashSize(StreamTransform hash) {
		// The output size in bytes times 8; for example, 20 bytes gives 160.
		return hash.getOutputSize() * 8;
	}

	/** The hash computed by the last final transform. */
	static byte[] finishHash(StreamTransform hash) {
		// Valid only after a final transform; before that the buffer holds no finished hash.
		return hash.getBuffer();
	}
}
