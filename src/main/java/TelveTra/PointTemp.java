package TelveTra;

/**
 * An extended Ed448 point split into its X, Y, T part and its Z, the operand CurveMath.addPoint
 * and subtractPoint take.
 */
class PointTemp
{
	final TablePoint point = new TablePoint();
	final int[] z = new int[16];
}
