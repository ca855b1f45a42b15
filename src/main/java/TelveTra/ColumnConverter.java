package TelveTra;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns a value written in the connection's culture (a number with its decimal separator, a date
 * in its own order) into the standard text the engine stores: plain decimals, yyyy-MM-dd dates,
 * yyyy-MM-dd HH:mm:ss timestamps. A value that does not read in the culture is kept as written.
 */
class ColumnConverter
{
	private final Locale culture;

	private final TimeZone timeZone;

	private final int dataType;

	private final int format;

	/** The format is the DateFormat style dates are read in (SHORT where it is not one). */
	ColumnConverter(Locale culture, TimeZone timeZone, int dataType, int format)
	{
		this.culture = culture == null ? Locale.getDefault() : culture;
		this.timeZone = timeZone == null ? TimeZone.getDefault() : timeZone;
		this.dataType = dataType;
		// The DateFormat styles FULL through SHORT are 0 to 3. Any other value falls back to
		// SHORT.
		this.format = format >= DateFormat.FULL && format <= DateFormat.SHORT ? format : DateFormat.SHORT;
	}

	public String convert(String value)
	{
		if (value == null)
		{
			return null;
		}
		String text = value.trim();
		ParsePosition position = new ParsePosition(0);
		switch (dataType)
		{
			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.FLOAT:
				NumberFormat numbers = NumberFormat.getInstance(culture);
				Number number = numbers.parse(text, position);
				// The whole trimmed text must parse. "12abc" or a failed parse returns the
				// original value untrimmed.
				if (number == null || position.getIndex() != text.length())
				{
					return value;
				}
				// A Double goes through BigDecimal.valueOf to get its shortest decimal form.
				// stripTrailingZeros and toPlainString give "1.1" for 1.10 and "1200" for 1.2E+3.
				return (number instanceof Double ? BigDecimal.valueOf(number.doubleValue()) : new BigDecimal(number.toString())).stripTrailingZeros().toPlainString();
			case Types.DATE:
				return convertDate(text, DateFormat.getDateInstance(format, culture), "yyyy-MM-dd", value);
			case Types.TIMESTAMP:
				return convertDate(text, DateFormat.getDateTimeInstance(format, format, culture), "yyyy-MM-dd HH:mm:ss", value);
			default:
				return value;
		}
	}

	private String convertDate(String text, DateFormat reader, String pattern, String value)
	{
		reader.setTimeZone(timeZone);
		// Not lenient, so an out-of-range field such as month 13 fails and the value is kept as
		// written.
		reader.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = reader.parse(text, position);
		if (date == null || position.getIndex() != text.length())
		{
			return value;
		}
		// Locale.ROOT keeps the digits and pattern fixed. Reading and writing in the same time
		// zone keeps the date from shifting.
		SimpleDateFormat writer = new SimpleDateFormat(pattern, Locale.ROOT);
		writer.setTimeZone(timeZone);
		return writer.format(date);
	}
}
