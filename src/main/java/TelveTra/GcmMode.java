/*
 * Configures an AEAD cipher with 16-byte blocks and a fixed 256-bit key size. It builds inner
 * encrypt and decrypt engines, each of which hands its work to its own GcmCore. The counter and
 * reuse-key settings on the outer object are copied into an engine when it is created, so they
 * must be set before createEncryptor or createDecryptor.
 */
package TelveTra;

public class GcmMode extends CipherAlgorithm {

  private long counter = 0;
  private static final int BLOCK_SIZE = 16;
  private boolean reuseKey = false;

  public GcmMode() throws ValidationException {

    this.ivSizes = (new SizeRange[] { new SizeRange(BLOCK_SIZE * 8, BLOCK_SIZE * 8, 0) });
    this.keySizes = (new SizeRange[] {
        new SizeRange(256, 256, 0) });
    this.macSizes = (new SizeRange[] { new SizeRange(128, 128, 64) });
    defaultKeySize = 256;
    defaultIvSize = 128;
    defaultMacSize = 128;
    reuseKey = false;
    setMacSize(128);
  }


  @Override
  public void initKeySize() throws ValidationException {
    // defaultKeySize is in bits, so this draws 256 / 8 = 32 bytes.
    setKey(PathResolver.generateBytes(defaultKeySize / 8));
  }


  @Override
  public void initIvSize() throws ValidationException {
    byte[] iv = PathResolver.generateBytes(12);
    this.setIv(iv);
  }


  public void setCounter(long c) {
    counter = c;
  }


  public void setReuseKey(boolean on) {
    reuseKey = on;
  }


  @Override
  public AeadEngine createEncryptor(byte[] key, byte[] iv, byte[] adata) throws ValidationException {
    // The encryptor takes its MAC size from this object's current setting.
    return new EncryptEngine(key, iv, adata, this.getMacSize(), counter, reuseKey);
  }


  @Override
  public AeadEngine createDecryptor(byte[] key, byte[] iv, byte[] adata, byte[] tag) throws ValidationException {
    // No MAC size is taken here; the engine passes BLOCK_SIZE to the core instead, and the
    // expected tag is supplied up front.
    return new DecryptEngine(key, iv, adata, tag, counter, reuseKey);
  }


  class EncryptEngine extends BlockCipherModeBase implements AeadEngine {

    private GcmCore core;


    EncryptEngine(byte[] key, byte[] iv, byte[] adata, int macSize, long counter, boolean reuseKey) throws ValidationException {
      super(iv, BLOCK_SIZE, BLOCK_SIZE, 1, 1, BLOCK_SIZE);
      core = new GcmCore();

      finalized = true;
      initialized = true;
      streaming = true;

      // The last argument is true here and false in DecryptEngine; apart from that, only the tag
      // and the MAC size passed differ.
      core.init(key, iv, adata, null, macSize, counter, true);
      core.setReuseKey(reuseKey);
    }


    @Override
    public void initialize(byte[] key, byte[] iv, int macSize) throws ValidationException {
      core.initialize(key, iv, null, macSize);
    }


    @Override
    protected void processBlock() throws Exception {
      // Each block step replaces the inherited buffer with finishEncrypt's output.
      buffer = core.finishEncrypt(buffer);
    }


    @Override
    public byte[] decryptWithPadding(byte[] encrypted, int start, int endRaw) throws Exception {
      return core.processBytes(encrypted, start, endRaw);
    }


    @Override
    public byte[] getMac() {
      return core.getTag();
    }


    @Override
    public void setMac(byte[] tag) {
      // The encryptor only exposes its tag through getMac; setting one always throws
      // ArchiveException.
      throw new ArchiveException("Encrypt cannot set tag.");
    }
  }

  class DecryptEngine extends BlockModeCipher implements AeadEngine {

    private GcmCore core;


    DecryptEngine(byte[] key, byte[] iv, byte[] adata, byte[] tag, long counter, boolean reuseKey) throws ValidationException {
      super(iv, BLOCK_SIZE, BLOCK_SIZE, 1, 1, BLOCK_SIZE);
      core = new GcmCore();

      finalized = true;
      initialized = true;
      streaming = true;

      core.init(key, iv, adata, tag, BLOCK_SIZE, counter, false);
      core.setReuseKey(reuseKey);
    }


    @Override
    public void initialize(byte[] key, byte[] iv, byte[] aad, int macSize) throws ValidationException {
      core.initialize(key, iv, aad, macSize);
    }


    @Override
    protected void encryptBlock() throws Exception {
      buffer = core.finishDecrypt(buffer);
    }


    @Override
    public byte[] doFinal(byte[] decrypted, int inputOffset, int inputLengthRaw) throws Exception {
      return core.processBytes(decrypted, inputOffset, inputLengthRaw);
    }


    @Override
    public byte[] getMac() {
      return core.getTag();
    }


    @Override
    public void setMac(byte[] tag) {
      core.setTag(tag);
    }
  }
}
