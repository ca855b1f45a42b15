/*
 * Holds the settings of a cipher with a 512-bit iv, a round count and a counter size, and builds
 * CtrStreamCipher transforms from them. By default it uses 20 rounds, a 256-bit key and counter
 * size 1.
 */
package TelveTra;

public class RoundedStreamCipher extends CipherSpecBase {
  protected long padding;
  private int rounds;
  private int counterSize;

  public RoundedStreamCipher() {
    this.padding = 0;
    this.rounds = 0;
    this.counterSize = 1;
    this.keySizes = new SizeRange[]{new SizeRange(128, 256, 128)};
    this.ivSizes = new SizeRange[]{new SizeRange(512, 512, 0)};
    this.blockBits = 512;
    this.ivBits = 512;
    this.keyBits = 256;
    this.rounds = 20;
    this.mode = 1;
  }

  /**
   * Only 8, 12 and 20 are accepted; any other count throws and keeps the current value.
   */
  public void setRounds(int rounds) throws ValidationException {
    if (rounds != 8 && rounds != 12 && rounds != 20) {
      throw new ValidationException("The number of rounds must be 8, 12, or 20.");
    }
    this.rounds = rounds;
  }

  public void setCounterSize(int counterSize) {
    this.counterSize = counterSize;
  }

  @Override
  public void setIv(byte[] iv) {
    // Stores a copy, so later changes to the caller's array do not alter the iv.
    this.iv = (byte[]) iv.clone();
  }

  @Override
  public void generateKey() throws ValidationException {
    // keyBits / 8 bytes, which is 32 with the default 256 bits; generateIv likewise takes 512 / 8
    // = 64 bytes.
    setKey(PathResolver.generateBytes(this.keyBits / 8));
  }

  @Override
  public void generateIv() throws ValidationException {
    setIv(PathResolver.generateBytes(this.ivBits / 8));
  }

  @Override
  public Transform createEncryptor(byte[] key, byte[] iv) throws ValidationException {
    return new CtrStreamCipher(key, iv, this.nonce, this.mode, this.padding, this.rounds, this.counterSize);
  }

  /**
   * Builds the same transform as createEncryptor from the same arguments.
   */
  @Override
  public Transform createDecryptor(byte[] key, byte[] iv) throws ValidationException {
    return new CtrStreamCipher(key, iv, this.nonce, this.mode, this.padding, this.rounds, this.counterSize);
  }
}
