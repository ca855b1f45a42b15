/*
 * Scalar function that turns eight integer text arguments into a timestamp string of the form
 * yyyy-MM-dd HH:mm:ss with an optional fractional part. Each argument is parsed on its own, so a
 * bad one raises an error naming that field.
 */
package TelveTra;

public class TimestampBuilderFunction extends ArgumentsCommand implements ScalarFunction
{
	public TimestampBuilderFunction()
	{
	}

	@Override
	public String buildCommand(String[] args) throws ProcessingException
	{
		// Any other count, including zero, fails before parsing.
		if (args.length != 8)
			throw FunctionMessages.formatError(StringUtils2.nameOf(this), "Eight parameters are required.", new Object[0]);

		int year;
		int month;
		int day;
		int hour;
		int minute;
		int second;
		int fraction;
		int precision;

		try
		{
			year = Integer.parseInt(args[0]);
		}
		catch (Exception e)
		{
			throw FunctionMessages.formatError(StringUtils2.nameOf(this), "Year is not a valid value.", new Object[0]);
		}

		try
		{
			month = Integer.parseInt(args[1]);
		}
		catch (Exception e)
		{
			throw FunctionMessages.formatError(StringUtils2.nameOf(this), "Month is not a valid value.", new Object[0]);
		}

		try
		{
			day = Integer.parseInt(args[2]);
		}
		catch (Exception e)
		{
			throw FunctionMessages.formatError(StringUtils2.nameOf(this), "Day is not a valid value.", new Object[0]);
		}

		try
		{
			hour = Integer.parseInt(args[3]);
		}
		catch (Exception e)
		{
			throw FunctionMessages.formatError(StringUtils2.nameOf(this), "Hour is not a valid value.", new Object[0]);
		}

		try
		{
			minute = Integer.parseInt(args[4]);
		}
		catch (Exception e)
		{
			throw FunctionMessages.formatError(StringUtils2.nameOf(this), "Minutes is not a valid value.", new Object[0]);
		}

		try
		{
			second = Integer.parseInt(args[5]);
		}
		catch (Exception e)
		{
			throw FunctionMessages.formatError(StringUtils2.nameOf(this), "Seconds is not a valid value.", new Object[0]);
		}

		try
		{
			fraction = Integer.parseInt(args[6]);
		}
		catch (Exception e)
		{
			throw FunctionMessages.formatError(StringUtils2.nameOf(this), "Fraction is not valid.", new Object[0]);
		}

		try
		{
			precision = Integer.parseInt(args[7]);
		}
		catch (Exception e)
		{
			throw FunctionMessages.formatError(StringUtils2.nameOf(this), "Precision parameter is not valid.", new Object[0]);
		}

		DateValue date = new DateValue(year, month, day, hour, minute, second);

		String result = date.format("yyyy-MM-dd HH:mm:ss");

		// Fraction digits are fitted to precision: shorter text is padded with zeros on the right,
		// longer text keeps its first precision characters; e.g. fraction 5 with precision 3 gives
		// 500, and 123456 with precision 3 gives 123.
		String fractionText = fraction + "";

		if (precision > fractionText.length())
		{
			for (int i = precision - fractionText.length(); i > 0; --i)
				fractionText = fractionText + "0";
		}
		else if (precision <= 0)
		{
			// Precision zero or below drops the fraction and its dot.
			fractionText = "";
		}
		else
			fractionText = fractionText.substring(0, precision);

		// An empty fraction only arises from precision zero or below, so the dot is added only
		// when precision is positive.
		if (fractionText.length() > 0)
			result = result + "." + fractionText;

		return result;
	}
}
