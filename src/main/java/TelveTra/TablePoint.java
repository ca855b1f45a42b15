package TelveTra;

/**
 * The X, Y and T coordinates of an extended Ed448 point whose Z is kept apart; once divided by Z
 * they are x, y and x*y.
 */
class TablePoint
{
	/**
	 * Each coordinate holds 16 ints, and all three share the one Z kept apart from them.
	 */
	final int[] x = new int[16];
	final int[] y = new int[16];
	final int[] t = new int[16];
}
