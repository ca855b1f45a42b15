/*
 * Implements DATEFROMPARTS. It returns null when any of the three arguments is null, converts each
 * argument to an int with a default of 0, and rejects out-of-range parts with a FunctionError
 * before building a DateValue.
 */
package TelveTra;

public class DateFromPartsFunction extends BaseFunction
{
	public DateFromPartsFunction()
	{
		super("DATEFROMPARTS", 91, 3, 3);
	}

	@Override
	public Object evaluate(ContextHolder context, Object[] arguments) throws Exception
	{
		checkArgCount(arguments);
		if (isNullValue(arguments[0]) || isNullValue(arguments[1]) || isNullValue(arguments[2]))
		{
			return null;
		}
		int year = sharedContext.toInt(arguments[0], 0);
		int month = sharedContext.toInt(arguments[1], 0);
		int day = sharedContext.toInt(arguments[2], 0);
		if (year < 0)
		{
			throw FunctionError.create("Function", FunctionError.message("Year is not a valid value."));
		}
		if (month < 1 || month > 12)
		{
			throw FunctionError.create("Function", FunctionError.message("Month is not a valid value."));
		}
		// Each part is checked only against its own range, so month 2 with day 31 passes these
		// checks.
		if (day < 1 || day > 31)
		{
			throw FunctionError.create("Function", FunctionError.message("Day is not a valid value."));
		}
		return new DateValue(year, month, day);
	}
}
