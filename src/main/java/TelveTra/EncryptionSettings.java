package TelveTra;

/**
 * Holds the encryption flag, the IV and a 32-byte key. Both the IV and the key are null when not
 * encrypted.
 */
public class EncryptionSettings implements Releasable
{
  public static final EncryptionSettings DEFAULT = new EncryptionSettings(null, false);
  
  /**
   * A value specifying whether or not to use encryption.
   */
  public final boolean encrypted;
  
  /**
   * The initialization vector.
   */
  public final byte[] iv;

  /**
   * The encryption key.
   */
  public final byte[] key; 
  
  /**
   * Initializes a new instance of the EncryptionSettings class.
   * @param encryptionKey The user provided encryption key to use for file encryption.
   * @param encrypted A value specifying whether or not to use encryption.
   */
  public EncryptionSettings(String encryptionKey, boolean encrypted)
  {
    this.encrypted = encrypted;
    if (!encrypted)
    {
      this.iv = null;
      this.key = null;
      return;
    }
    
    // A 32-byte IV is generated for each instance.
    this.iv = PathResolver.generateBytes(32);

    byte[] textEncryptionKey = null;
    if (!StringUtils2.isEmpty(encryptionKey))
    {
      // Conversion failures are ignored, which leads to the fallback key below.
      try { textEncryptionKey = StringUtils2.toBytes(encryptionKey); } catch (Exception e) {}
    }
    if (textEncryptionKey == null)
    {
      // placeholder key name
      byte[] assumedKeyName = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
      byte[] assumedKey = null;
      try { assumedKey = KeyDecoder.decrypt(
          StringUtils2.fromBytes(assumedKeyName), "AFQezsApofTvOp4UlY6+rmvLg6pN15a86jOrhqaly/KqMRfVsG9X5tunq0uPofjU");
      } catch (Exception e) {}
      this.key = assumedKey;
    }
    else if (textEncryptionKey.length == 32)
    {
      this.key = textEncryptionKey;
    }
    else
    {
      // Other lengths are zero-padded or truncated to 32 bytes. For example, a 20-byte key becomes
      // 20 key bytes followed by 12 zeros.
      this.key = new byte[32];
      System.arraycopy(textEncryptionKey, 0, this.key, 0, Math.min(textEncryptionKey.length, 32));
    }
  }
  
  @Override
  public void release() throws Exception
  {
    //Noop
  }
  
}
