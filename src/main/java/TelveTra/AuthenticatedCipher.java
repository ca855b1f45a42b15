package TelveTra;

/**
 * A transform with an authentication tag that can start again on a new IV and associated data
 * (AesGcmCipher2's engines). The decryptor restarts with the tag it is to check, the encryptor
 * without one; each defaults to the other.
 */
interface AuthenticatedCipher extends Transform {

	byte[] getTag();

	void setTag(byte[] tag);

	/**
	 * Each default calls the other, so an implementation overrides at least one of reinit and
	 * reinitWithTag.
	 */
	default void reinit(byte[] iv, byte[] aad, int tagBits) throws ValidationException {
		reinitWithTag(iv, aad, getTag(), tagBits);
	}

	default void reinitWithTag(byte[] iv, byte[] aad, byte[] tag, int tagBits) throws ValidationException {
		setTag(tag);
		reinit(iv, aad, tagBits);
	}
}
