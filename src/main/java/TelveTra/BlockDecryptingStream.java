package TelveTra;

/**
 * Encrypts in 16-byte blocks using a key schedule that is expanded once when the stream is built.
 */
class BlockDecryptingStream 
    extends BlockCipherModeBase {

    private int[] aesKey = new int[40];

    private int[] aesTables = new int[256 * 4];

    BlockDecryptingStream(
        byte[] key,
        byte[] iv,
        int blockSize,
        int offset,
        int libSpecific01)
    {
        super(iv, 16, 16, blockSize, offset, libSpecific01);

        BlockOps.expandKey(key, aesKey, aesTables);

        this.finalized = true;
        this.initialized = true;
    }

    @Override
    protected void processBlock()
        throws Exception {

        BlockOps.encrypt(buffer, aesKey, aesTables);
    }
}
