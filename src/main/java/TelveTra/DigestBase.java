package TelveTra;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A hash as a stream transform, computed by the platform's digest of that name; with a master
 * key it is the HMAC of that hash instead. The input passes through unchanged and the hash is the
 * flushed result (StreamTransform.transform returns it).
 */
class DigestBase extends StreamTransform {

	/**
	 * Exactly one of digest and mac is set, chosen by whether a master key is given.
	 */
	private final MessageDigest digest;
	private final Mac mac;

	protected DigestBase(String name, byte[] master) throws ValidationException {
		String jdkName = platformName(name);
		try {
			if (master == null) {
				digest = MessageDigest.getInstance(jdkName);
				mac = null;
			} else {
				digest = null;
				// The JDK's HMAC names drop the dash, e.g. "SHA-256" gives "HmacSHA256".
				String macName = "Hmac" + jdkName.replace("-", "");
				mac = Mac.getInstance(macName);
				mac.init(new SecretKeySpec(master, macName));
			}
		} catch (Exception e) {
			// Any failure here, including a key the Mac rejects, is reported as this one error.
			throw new ValidationException("Unsupported hash algorithm: " + name);
		}
	}

	/** "SHA1", "sha-256", "SHA512/224"... as the platform names them ("SHA-1", "SHA-512/224"). */
	static String platformName(String name) {
		String upper = name.trim().toUpperCase();
		// "SHA256" becomes "SHA-256", while "SHA-1" and "SHA3-256" are left as they are.
		if (upper.startsWith("SHA") && !upper.startsWith("SHA-") && !upper.startsWith("SHA3")) {
			upper = "SHA-" + upper.substring(3);
		}
		return upper;
	}

	@Override
	public int getOutputSize() {
		return digest != null ? digest.getDigestLength() : mac.getMacLength();
	}

	@Override
	public void finish() {
		if (digest != null) {
			// Resetting lets the same object hash another stream from the start.
			digest.reset();
		} else {
			mac.reset();
		}
	}

	@Override
	protected void process(byte[] input, int offset, int count) {
		if (digest != null) {
			digest.update(input, offset, count);
		} else {
			mac.update(input, offset, count);
		}
	}

	@Override
	protected byte[] flushBuffer() {
		// digest() and doFinal() also reset the state, so the next input starts a new hash.
		return digest != null ? digest.digest() : mac.doFinal();
	}
}
