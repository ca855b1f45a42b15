/*
 * Computes the two-argument arctangent of y and x, returning the angle in radians.
 */
package TelveTra;

public class Atan2Function extends BaseFunction {
	public Atan2Function() {
		super("ATN2", 8, 2, 2);
	}

	@Override
	public Object evaluate(ContextHolder context, Object[] args)
			throws Exception {
		checkArgCount(args);
		// A null in either argument gives null instead of an angle.
		if (isNullValue(args[0]) || isNullValue(args[1]))
			return null;

		double y = sharedContext.toDouble(args[0], 0.0);
		double x = sharedContext.toDouble(args[1], 0.0);

		return asFiniteNumber(Math.atan2(y, x));
	}
}
