package TelveTra;

/**
 * An Ed448 point in extended coordinates (X : Y : T : Z) with T = XY/Z, as CurveMath.initGenerator
 * fills it.
 */
class PointState
{
	final int[] x = new int[16];
	final int[] y = new int[16];
	final int[] t = new int[16];
	final int[] z = new int[16];
}
