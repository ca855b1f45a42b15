package TelveTra;

/**
 * A transform with an authentication tag (GcmMode's engines): the encryptor makes the tag, the
 * decryptor checks the one it is given.
 */
interface AeadEngine extends Transform {

	byte[] getMac();

	/**
	 * A decryptor is given here the tag that it checks.
	 */
	void setMac(byte[] tag) throws ValidationException;
}
