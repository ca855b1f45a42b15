/*
 * Configures DES with 64-bit blocks and keys, and builds encryptor and decryptor transforms only
 * while DefaultData.allowWeakAlgorithms is set, rejecting with ValidationException otherwise.
 * Encryption keys, whether passed to setKey or generated by initEncryptKey, go through a weak and
 * semi-weak key check.
 */
package TelveTra;

public class DesAlgorithm extends SymmetricAlgorithm {
	public DesAlgorithm() {
		this.encryptParams = new SizeRange[1];
		this.encryptParams[0] = new SizeRange(64, 64, 0);

		this.decryptParams = new SizeRange[1];
		this.decryptParams[0] = new SizeRange(64, 64, 0);

		this.decryptKeyBits = 64;
		this.blockSize = 64;
		this.encryptKeyBits = 64;
		this.mode = 1;
		this.padding = 1;
	}

	@Override
	public Transform createEncryptor(byte[] key, byte[] iv) throws ValidationException {
		if (DefaultData.allowWeakAlgorithms) {
			return new DesEncryptor(key, iv, this.mode, this.padding,
					this.blockSize);
		} else {
			throw new ValidationException("DES is deprecated.");
		}
	}

	@Override
	public Transform createDecryptor(byte[] key, byte[] iv) throws ValidationException {
		if (DefaultData.allowWeakAlgorithms) {
			return new DesDecryptor(key, iv, this.mode, this.padding,
					this.blockSize);
		} else {
			throw new ValidationException("DES is deprecated.");
		}
	}

	@Override
	public void initEncryptKey() throws ValidationException {
		// Requests encryptKeyBits / 8 = 8 bytes and stores them through setKey, so a generated key
		// faces the same strength check as a supplied one.
		this.setKey(PathResolver.generateBytes(this.encryptKeyBits / 8));
	}

	@Override
	public void initDecryptKey() throws ValidationException {
		// Goes through setDecryptKey, which this class does not override, so the strength check in
		// setKey does not run here.
		this.setDecryptKey(PathResolver.generateBytes(this.decryptKeyBits / 8));
	}

	@Override
	public void setKey(byte[] key) throws ValidationException {
		super.setKey(key);
		checkKeyStrength(key, 0);
	}

	protected static void checkKeyStrength(byte[] key, int offset) throws ValidationException {
		if (KeyUtil.isWeakKey(key, 0) || KeyUtil.isSemiWeakKey(key, 0)) {
			throw new ValidationException("Invalid key: too weak.");
		}
	}
}
