package TelveTra;

public class Pbkdf2Generator extends MaskGenerator {
	// private //

	// hash algorithm name
	private String hashAlgorithmName = "SHA1";

	// contructor
	public Pbkdf2Generator() {
		// super
		super();
	}

	public void setHashAlgorithm(String value) throws Exception {
		// check if valid
		if (value == null)
			throw new NullArgumentException("value");

		// assign
		this.hashAlgorithmName = value;
	}

	/**
	 * The key is built in hash-sized blocks. Each block hashes the password, then the 4-byte
	 * big-endian block counter starting at 0. A length of 0 returns an empty array.
	 */
	public byte[] deriveBytes(byte[] password, int length) throws ValidationException {
		// check if valid
		if (password == null)
			throw new NullArgumentException("rgbSeed");

		// check if valid
		if (length < 0)
			throw new IndexOutOfBoundsException("Argument cannot be neagtive (cbReturn).");

		// create key
		byte[] key = new byte[length];

		// instantiate hash transformation object
		StreamTransform streamTransform = HashUtil.createHash(this.hashAlgorithmName);

		// define buffer for counter padded to 4 bytes
		byte[] buffer = new byte[4];

		// extract size
		int keySize = HashUtil.getHashSize(streamTransform);

		// cast to byte level
		keySize = keySize / 8;

		// With a 160-bit hash, keySize is 20, so length 50 takes three blocks with counters 0, 1
		// and 2, and the last block copies only 10 bytes.
		int index = 0;
		int destinationIndex = 0;

		// iterate key length parts
		for (destinationIndex = 0; destinationIndex < length; destinationIndex += (keySize)) {
			byte[] result;

			// counter as big endian bytes
			buffer[0] = (byte) (index >> 24);
			buffer[1] = (byte) (index >> 16);
			buffer[2] = (byte) (index >> 8);
			buffer[3] = (byte) index;

			// initialize hash algorithm with password data
			byte[] result3 = new byte[password.length];

			streamTransform.transformTo(password, 0, password.length, result3, 0);

			streamTransform.transformCopy(buffer, 0, 4);

			// finish hash computation
			result = HashUtil.finishHash(streamTransform);

			// compare result
			if (keySize <= (length - destinationIndex))
				// copy result to derived key
				System.arraycopy(result, 0, key, destinationIndex, keySize);
			else
				// copy result to derived key
				System.arraycopy(result, 0, key, destinationIndex, (length - destinationIndex));

			streamTransform.finish();

			index++;
		}

		// return as result
		return key;
	}
}
