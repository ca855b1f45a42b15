/*
 * Checks the argument count, returns null for a null first argument, and otherwise converts it to
 * a date and returns its year.
 */
package TelveTra;

public class YearFunction extends BaseFunction {

	public YearFunction() {
		super("YEAR", 4, 1, 1);
	}

	@Override
	public Object evaluate(ContextHolder ch, Object[] args) throws Exception {
		checkArgCount(args);
		if (isNullValue(args[0])) {
			return null;
		} else {
			return sharedContext.toDate(args[0], new DateValue()).getYear();
		}
	}

}
