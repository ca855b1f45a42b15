package TelveTra;

/**
 * A block cipher algorithm as BlockCipherStream2 drives it: its block size in bits, its mode and
 * padding (setRounds: the caller's name for it), and the encrypting transform it makes.
 */
interface BlockCipher {

	/**
	 * A 16-byte block returns 128, not 16.
	 */
	int getBlockSize();

	void setMode(int mode) throws ValidationException;

	void setRounds(int padding) throws ValidationException;

	Transform createTransform(byte[] key, byte[] iv) throws ValidationException;
}
