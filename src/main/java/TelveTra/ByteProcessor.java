package TelveTra;

/**
 * Something that rewrites a byte array in place, such as a key-stream generator filling it with
 * its next bytes (Rc4Cipher).
 */
public abstract class ByteProcessor {

	/**
	 * The result goes into data itself; nothing is returned.
	 */
	public abstract void accept(byte[] data);
}
