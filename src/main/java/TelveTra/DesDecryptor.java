package TelveTra;

/**
 * Single DES in the decrypting layer: ECB, CBC and CTS invert the cipher; OFB, CFB and CTR run it
 * forwards to make their key stream.
 */
class DesDecryptor extends BlockModeCipher {

	private final int[] schedule = new int[32];

	DesDecryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackBits) {
		super(iv, 8, 8, mode, padding, feedbackBits);
		DesKeySchedule.expand(key, 0, schedule);
		initialized = true;
		finalized = true;
	}

	@Override
	protected void encryptBlock() {
		// These modes make a key stream with the forward cipher, so decrypting them still
		// encrypts.
		if (mode == 3 || mode == 4 || mode == 6) {
			// One schedule for all three keys gives single DES, as triple DES with three equal
			// keys does.
			TripleDes.encrypt(buffer, schedule, schedule, schedule);
		} else {
			TripleDes.decrypt(buffer, schedule, schedule, schedule);
		}
	}
}
