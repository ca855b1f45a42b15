package TelveTra;

/**
 * Decodes 16-byte blocks with a key schedule expanded once at construction.
 */
class BlockDecoder extends BlockModeCipher
{
  
  private int[] keyData = new int[40];
  private int[] sboxes = new int[1024];
  
	BlockDecoder(byte[] key, byte[] iv, int mode, int iStart, int iLength)
	{
	  // Block size and key-schedule size are both 16 bytes.
	  super (iv, 16, 16, mode,iStart,iLength);
		BlockOps.expandKey(key,keyData,sboxes);
		finalized=true;
		initialized=true;
  }

  @Override
  protected void encryptBlock() throws Exception {
    // modes 3 and 4 use the forward block transform
    if (mode == 4 || mode == 3) {
      BlockOps.encrypt(buffer, keyData, sboxes);
    } else {
      BlockOps.decrypt(buffer, keyData, sboxes);
	}
  }
}
