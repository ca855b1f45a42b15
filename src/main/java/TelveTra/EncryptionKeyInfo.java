package TelveTra;

/**
 * What an EncryptedKey element tells: b its encryption method, f the key agreement method, g the
 * key derivation method, h the derivation's digest method, i the originator's named curve, j the
 * originator's public key, k and l the recipient certificate's issuer name and serial number.
 */
public class EncryptionKeyInfo {
	/**
	 * Every field starts as an empty string, not null, so a part the element lacks reads as empty.
	 */
	public String b = "";
	public String f = "";
	public String g = "";
	public String h = "";
	public String i = "";
	public String j = "";
	public String k = "";
	public String l = "";
}
