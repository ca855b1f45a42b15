package TelveTra;

/**
 * A transform with an authentication tag (AesGcmCipher, AesCipherFactory). A decryptor that can
 * restart overrides the form with the tag, an encryptor the form without; one that can't restart
 * overrides neither.
 */
interface AeadCipher extends Transform {

	byte[] getTag();

	void setTag(byte[] tag);

	default void reinit(byte[] iv, byte[] aad, int tagBits) throws ValidationException {
		// Used by every cipher that doesn't override this form, meaning one that can't restart.
		throw new ValidationException("This cipher can't be restarted; create a new one.");
	}

	default void reinit(byte[] iv, byte[] aad, byte[] tag, int tagBits) throws ValidationException {
		// The tag is set before the restart, so a decryptor restarts already holding the tag it
		// must check.
		setTag(tag);
		reinit(iv, aad, tagBits);
	}
}
