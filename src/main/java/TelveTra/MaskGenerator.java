package TelveTra;

/**
 * A mask generation function: derives a mask of any length from a seed.
 */
public abstract class MaskGenerator {

	/**
	 * length is the mask size in bytes. Failure is reported as ValidationException.
	 */
	public abstract byte[] deriveBytes(byte[] seed, int length) throws ValidationException;
}
