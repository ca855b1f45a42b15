package TelveTra;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the security classes.
 */
final class DateUtils
{
	private DateUtils()
	{
	}

	/** The date in the pattern of SimpleDateFormat, with English month names; null gives "". */
	static String format(Date date, String pattern)
	{
		// A new formatter each call, so none is shared; it writes in the default time zone.
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
