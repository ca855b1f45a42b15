/*
 * XORs a byte array in place with an equal-length buffer made by the cipher transforming a fresh
 * zero-filled array.
 */
package TelveTra;

public class XorKeyStreamCipher extends CipherBase
{
	static void xorWithKeyStream(byte[] data, Rc4Cipher aCipher)
	{
		byte[] keystream = new byte[data.length];

		aCipher.transform(keystream);

		for (int i = 0; i < data.length; i++)
		{
			data[i] = (byte)(data[i] ^ keystream[i]);
		}
	}

	static void xorInPlace(byte[] messageBytes, Rc4Cipher aCipher)
	{
		xorWithKeyStream(messageBytes, aCipher);
	}
}
