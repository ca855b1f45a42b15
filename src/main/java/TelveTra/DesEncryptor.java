package TelveTra;

/**
 * Single DES in the encrypting layer: every mode runs the cipher forwards.
 */
class DesEncryptor extends BlockCipherModeBase {

	private final int[] schedule = new int[32];

	DesEncryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackBits) {
		super(iv, 8, 8, mode, padding, feedbackBits);
		DesKeySchedule.expand(key, 0, schedule);
		initialized = true;
		finalized = true;
	}

	@Override
	protected void processBlock() {
		// One schedule for all three keys gives single DES; every mode uses the forward cipher.
		TripleDes.encrypt(buffer, schedule, schedule, schedule);
	}
}
