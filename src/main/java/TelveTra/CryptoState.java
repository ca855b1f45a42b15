/*
 * Plain mutable bag of cipher working fields with no behavior; callers read and write them
 * directly, and status starts at -1 and padded at true.
 */
package TelveTra;

public class CryptoState
{
	public byte[] key = null;

	public byte[] iv = null;

	public byte[] salt = null;

	public byte[] tag = null;

	public int offset = 0;

	public int length = 0;

	public boolean padded = true;

	public long bitCount = 0;

	public long byteCount = 0;

	public long[] counterWords = null;

	public long[] keyWords = null;

	public byte[] pending = null;

	public int[] indexes = null;

	public int mode = 0;

	public int status = -1;
}
