package TelveTra;

/**
 * An Ed448 point in projective coordinates (X : Y : Z), affine x = X/Z, y = Y/Z; each coordinate
 * is a field element of 16 limbs of 28 bits (see CurveMath).
 */
class FieldElement
{
	/**
	 * Always 16 limbs per coordinate; the arrays are final, but their contents change.
	 */
	final int[] x = new int[16];
	final int[] y = new int[16];
	final int[] z = new int[16];
}
