/*
 * Runs a stream cipher through the block-mode base. The constructor sets up a CipherKeyState with
 * key, iv and counter and marks the instance streaming and ready, so processBlock transforms the
 * shared buffer in place.
 */
package TelveTra;

class CtrStreamCipher extends BlockCipherModeBase {
	private CipherKeyState cipher = new CipherKeyState();

	CtrStreamCipher(byte[] key, byte[] iv, int blockSize, int inputBlockSize,
		long counter, int keyOffset, int keySize)
		throws ValidationException
	{
		super(iv, 64, 64, blockSize, inputBlockSize, 64);
		cipher.init(key, iv, counter, keyOffset, keySize);
		streaming = true;
		finalized = true;
		initialized = true;
	}

	// Used as the actual encryption algorithm.
	@Override
	protected void processBlock()
		throws Exception
	{
		cipher.transform(buffer);
	}
}
