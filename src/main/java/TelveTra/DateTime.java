package TelveTra;

/**
 * A date and time of day as the date functions and date literals name it: a DateValue.
 */
public class DateTime extends DateValue
{
	/** The current date and time. */
	public DateTime()
	{
		super();
	}

	public DateTime(int year, int month, int day, int hour, int minute, int second)
	{
		super(year, month, day, hour, minute, second);
	}

	/** The day of the year, 1 for January 1st. */
	public int getDayOfYear()
	{
		// Built from the date fields only, so the time of day plays no part.
		return java.time.LocalDate.of(getYear(), getMonth(), getDay()).getDayOfYear();
	}

	/** Parses ISO text as DateValue.parse does. */
	public static DateTime parse(String text)
	{
		DateTime result = new DateTime();
		// Only the date and time are taken: the kind stays that of the current-time constructor, a
		// date and time, even for date-only text.
		result.setTicks(DateValue.parse(text).toLocalTicks());
		return result;
	}
}
