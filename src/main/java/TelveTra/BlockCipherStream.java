/*
 * Runs a block mode sized by the IV length: the constructor expands the key into state once, and
 * processBlock encrypts the inherited buffer with it.
 */
package TelveTra;

class BlockCipherStream extends BlockCipherModeBase
{
	private int[] state = new int[4];

	BlockCipherStream(byte[] key, byte[] iv, int mode, int padding, int options)
	{
		super(iv, iv.length, iv.length, mode, padding, options);
		CipherCore.expandKey(key, this.state);
		this.finalized = true;
		this.initialized = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		CipherCore.encryptBlock(this.buffer, this.state);
	}
}
