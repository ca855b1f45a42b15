package TelveTra;

public class DateFunction extends BaseFunction {
	public DateFunction() {
		super("DATE", 91 /* java.sql.Types.DATE */, 1, 1);
	}

	// Internal function used to evaluate the expression at runtime.
	@Override
	public Object evaluate(ContextHolder context, Object[] parameter)
		throws Exception
	{
		// Exactly one argument is allowed.
		checkArgCount(parameter);

		DateValue r1 = null;
		if (parameter[0] instanceof DateValue) {
			r1 = (DateValue) parameter[0];
		} else {
			try {
				// A value that cannot be converted gives null, not an error.
				r1 = sharedContext.toDate(parameter[0], (DateValue) null);
			} catch (Exception ex) {
				r1 = null;
			}
		}
		if (r1 == null)
			return null;

		// Create a basic datevalue based on the current.
		DateValue ret = new DateValue(r1.getYear(), r1.getMonth(), r1.getDay());

		ret.setKind(1);

		return ret;
	}
}
