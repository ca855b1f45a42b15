package TelveTra;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Writes dates as the text a query compares them with, in the pattern of the query context.
 */
public class DateConverter
{
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private final DateTimeFormatter formatter;

	public DateConverter(String pattern)
	{
		// A null pattern falls back to DEFAULT_PATTERN; a malformed one fails here, not at
		// convert.
		this.formatter = DateTimeFormatter.ofPattern(pattern == null ? DEFAULT_PATTERN : pattern);
	}

	public String convert(DateValue date)
	{
		// Milliseconds times 1,000,000 give nanoseconds: 250 ms is 250,000,000 ns.
		LocalDateTime value = LocalDateTime.of(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), date.getMinute(), date.getSecond(), date.getMillisecond() * 1000000);
		return formatter.format(value);
	}

	public String format(DateValue date)
	{
		return convert(date);
	}
}
