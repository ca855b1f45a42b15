package TelveTra;

import java.security.SecureRandom;

/**
 * Cryptographically secure random nbr source.
 */
public class SecureRandomSource extends ByteArrayConsumer {
	//Secure nbr generator
	private SecureRandom random = null;
	
	/**
	 * Constructor.
	 */
	public SecureRandomSource() {
		random = new SecureRandom();
	}
	
	/**
	 * Constructor.
	 * @param Seed Seed bytes.
	 */
	public SecureRandomSource(byte[] Seed) {
		random = new SecureRandom(Seed);
	}
	
	/**
	 * Fill the buffer with random data.
	 * @param Buffer byte buffer.
	 */
	@Override
	public void accept(byte[] Buffer) {
		// Fills the whole array; its length sets how many bytes are produced.
		random.nextBytes(Buffer);
	}
}
