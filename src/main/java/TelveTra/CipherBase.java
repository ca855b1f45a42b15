package TelveTra;

/**
 * Base of the classes that hold only the static block routines of one cipher (AesCipher,
 * XteaCipher, XorKeyStreamCipher); the cipher layers call those routines by class name.
 */
abstract class CipherBase {

	/**
	 * Only subclasses, all in this package, can construct it.
	 */
	protected CipherBase() {
	}
}
