package TelveTra;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.TimeZone;

/**
 * A date and time of day with no zone, as the engine passes dates between functions and
 * readers. Its kind tells what it stands for: 0 a date and time, 1 a date, 2 a time of day. Its
 * long form is the tick count: 100 ns units since 0001-01-01.
 */
public class DateValue
{
	public static final int KIND_DATETIME = 0;

	public static final int KIND_DATE = 1;

	public static final int KIND_TIME = 2;

	/** The tick count of 1970-01-01T00:00. */
	private static final long EPOCH_TICKS = 621355968000000000L;

	private LocalDateTime value;

	private int kind;

	/** The current date and time. */
	public DateValue()
	{
		// Cut to milliseconds so getMillisecond, toMillis and ticks all agree on the value.
		this(LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS), KIND_DATETIME);
	}

	/** A date at midnight. */
	public DateValue(int year, int month, int day)
	{
		this(LocalDateTime.of(year, month, day, 0, 0), KIND_DATE);
	}

	public DateValue(int year, int month, int day, int hour, int minute, int second)
	{
		this(year, month, day, hour, minute, second, 0);
	}

	public DateValue(int year, int month, int day, int hour, int minute, int second, int millisecond)
	{
		this(LocalDateTime.of(year, month, day, hour, minute, second, millisecond * 1000000), KIND_DATETIME);
	}

	/** The date and time of a tick count. */
	public DateValue(long ticks)
	{
		// floorDiv and floorMod keep the nanosecond part non-negative before 1970: EPOCH_TICKS - 1
		// gives second -1 and 999,999,900 ns.
		this(LocalDateTime.ofEpochSecond(Math.floorDiv(ticks - EPOCH_TICKS, 10000000L), (int) Math.floorMod(ticks - EPOCH_TICKS, 10000000L) * 100, ZoneOffset.UTC), KIND_DATETIME);
	}

	private DateValue(LocalDateTime value, int kind)
	{
		this.value = value;
		this.kind = kind;
	}

	public static DateValue now()
	{
		return new DateValue();
	}

	/** The UTC date and time of milliseconds since 1970. */
	public static DateValue fromMillis(long millis)
	{
		// The fields are those of UTC, not of the default zone.
		return new DateValue(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC), KIND_DATETIME);
	}

	public static TimeZone defaultTimeZone()
	{
		return TimeZone.getDefault();
	}

	/**
	 * Parses ISO text: a date, a date and time (with 'T' or a space, optional fraction and
	 * offset) or a time of day. A value with an offset is moved to UTC.
	 */
	public static DateValue parse(String text)
	{
		return parse(text, false, true);
	}

	/**
	 * Parses as {@link #parse(String)}; a value with an offset is moved to the local zone when
	 * {@code toLocal} is set, else to UTC. Surrounding blanks are allowed when {@code lenient} is set.
	 */
	public static DateValue parse(String text, boolean toLocal, boolean lenient)
	{
		String s = lenient ? text.trim() : text;
		try
		{
			// Ten characters or fewer with no colon is read as a date, such as 2024-05-01.
			if (s.length() <= 10 && s.indexOf(':') < 0)
			{
				return new DateValue(LocalDate.parse(s).atStartOfDay(), KIND_DATE);
			}
			// Up to 12 characters with no dash is a time of day, such as 12:30:45.123; it is kept
			// on 0001-01-01.
			if (s.length() <= 12 && s.indexOf('-') < 0)
			{
				return new DateValue(LocalDate.of(1, 1, 1).atTime(LocalTime.parse(s)), KIND_TIME);
			}
			String iso = s.replace(' ', 'T');
			// Offsets may be Z, +hh:mm or +hhmm; +0200 is rewritten as +02:00 before parsing.
			if (iso.endsWith("Z") || iso.matches(".*[+-]\\d\\d:?\\d\\d$"))
			{
				OffsetDateTime at = OffsetDateTime.parse(iso.endsWith("Z") || iso.matches(".*[+-]\\d\\d:\\d\\d$") ? iso : iso.substring(0, iso.length() - 2) + ":" + iso.substring(iso.length() - 2));
				ZoneId zone = toLocal ? ZoneId.systemDefault() : ZoneOffset.UTC;
				return new DateValue(at.atZoneSameInstant(zone).toLocalDateTime(), KIND_DATETIME);
			}
			return new DateValue(LocalDateTime.parse(iso), KIND_DATETIME);
		}
		catch (DateTimeParseException e)
		{
			// A null text fails before this, on trim or length; other failures keep the original
			// text in the message.
			throw new IllegalArgumentException("The value '" + text + "' is not a valid date.", e);
		}
	}

	/** Parses with a date pattern (as SimpleDateFormat writes it), or UNIXMILIS for milliseconds since 1970. */
	public static DateValue parse(String text, String format)
	{
		// UNIXMILIS matches in any case; a non-number throws NumberFormatException.
		if ("UNIXMILIS".equalsIgnoreCase(format))
		{
			return fromMillis(Long.parseLong(text.trim()));
		}
		try
		{
			SimpleDateFormat parser = new SimpleDateFormat(format);
			// Strict: a month 13 or a February 30 is rejected instead of rolling over.
			parser.setLenient(false);
			// Read as UTC, so fromMillis gives back the fields as written unless the pattern
			// carries a zone.
			parser.setTimeZone(TimeZone.getTimeZone("UTC"));
			return fromMillis(parser.parse(text.trim()).getTime());
		}
		catch (java.text.ParseException e)
		{
			throw new IllegalArgumentException("The value '" + text + "' does not match the format '" + format + "'.", e);
		}
	}

	public int getKind()
	{
		return kind;
	}

	/**
	 * Only the kind changes: toString shows other fields, but the date and time stay as they are.
	 */
	public void setKind(int kind)
	{
		this.kind = kind;
	}

	public int getYear()
	{
		return value.getYear();
	}

	public int getMonth()
	{
		return value.getMonthValue();
	}

	public int getDay()
	{
		return value.getDayOfMonth();
	}

	public int getHour()
	{
		return value.getHour();
	}

	public int getMinute()
	{
		return value.getMinute();
	}

	public int getSecond()
	{
		return value.getSecond();
	}

	public int getMillisecond()
	{
		return value.getNano() / 1000000;
	}

	public int getDayOfYear()
	{
		return value.getDayOfYear();
	}

	/** The day of the week, 0 for Sunday to 6 for Saturday. */
	public int getDayOfWeek()
	{
		DayOfWeek day = value.getDayOfWeek();
		// DayOfWeek counts Monday 1 to Sunday 7; Sunday becomes 0, the others keep 1 to 6.
		return day == DayOfWeek.SUNDAY ? 0 : day.getValue();
	}

	public DateValue addYears(int years)
	{
		// The add methods change this value and return it; a month or year step clamps the day, so
		// January 31 plus one month is February's last day.
		value = value.plusYears(years);
		return this;
	}

	public DateValue addMonths(int months)
	{
		value = value.plusMonths(months);
		return this;
	}

	public DateValue addDays(int days)
	{
		value = value.plusDays(days);
		return this;
	}

	public DateValue addHours(int hours)
	{
		value = value.plusHours(hours);
		return this;
	}

	public DateValue addMinutes(int minutes)
	{
		value = value.plusMinutes(minutes);
		return this;
	}

	public DateValue addSeconds(long seconds)
	{
		value = value.plusSeconds(seconds);
		return this;
	}

	public DateValue addMillis(long millis)
	{
		value = value.plus(millis, ChronoUnit.MILLIS);
		return this;
	}

	/** Milliseconds since 1970, the value read as UTC. */
	public long toMillis()
	{
		// Read as UTC, as fromMillis writes it.
		return value.toInstant(ZoneOffset.UTC).toEpochMilli();
	}

	/** The tick count of the value as it stands. */
	public long getTime()
	{
		return toLocalTicks();
	}

	public long toLocalTicks()
	{
		// The inverse of the tick constructor; nanoseconds below 100 are dropped.
		return EPOCH_TICKS + value.toEpochSecond(ZoneOffset.UTC) * 10000000L + value.getNano() / 100;
	}

	public void setTicks(long ticks)
	{
		// Replaces the date and time; the kind is kept.
		value = new DateValue(ticks).value;
	}

	public Date toDate()
	{
		// Read in the system zone, unlike toMillis, which reads UTC; the two differ by the zone
		// offset.
		return Date.from(value.atZone(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * The value in a date pattern. Java pattern letters work as DateTimeFormatter reads them; the
	 * .NET forms that scripts and SQL use are read too: ddd and dddd for the weekday name, f and F
	 * for fractions of a second, tt for AM/PM.
	 */
	public String format(String pattern)
	{
		StringBuilder javaPattern = new StringBuilder();
		for (int i = 0; i < pattern.length();)
		{
			char c = pattern.charAt(i);
			if (c == '\'')
			{
				// An unclosed quote runs to the end of the pattern; quoted text is copied as it
				// stands.
				int end = pattern.indexOf('\'', i + 1);
				end = end < 0 ? pattern.length() - 1 : end;
				javaPattern.append(pattern, i, end + 1);
				i = end + 1;
				continue;
			}
			// Runs of one letter are taken together: dddd becomes EEEE, fff becomes SSS, tt
			// becomes a, while d and dd stay the day of month.
			int n = 1;
			while (i + n < pattern.length() && pattern.charAt(i + n) == c)
			{
				n++;
			}
			if (c == 'd' && n >= 3)
			{
				javaPattern.append(n == 3 ? "EEE" : "EEEE");
			}
			else if (c == 'f' || c == 'F')
			{
				javaPattern.append("S".repeat(n));
			}
			else if (c == 't')
			{
				javaPattern.append('a');
			}
			else
			{
				javaPattern.append(pattern, i, i + n);
			}
			i += n;
		}
		// English names whatever the default locale; a zone letter in the pattern fails, since the
		// value has no zone.
		return value.format(DateTimeFormatter.ofPattern(javaPattern.toString(), java.util.Locale.ENGLISH));
	}

	/** The value, read as UTC, shown in a zone and written with a pattern; a null zone leaves it as it stands. */
	public String format(String pattern, TimeZone zone)
	{
		if (zone == null)
		{
			return format(pattern);
		}
		// The kind is kept; 23:00 UTC in a +02:00 zone writes as 01:00 of the next day.
		return new DateValue(value.atOffset(ZoneOffset.UTC).atZoneSameInstant(zone.toZoneId()).toLocalDateTime(), kind).format(pattern);
	}

	public String toDateString()
	{
		return value.toLocalDate().toString();
	}

	/** ISO text: the date, the time, or both with a space between, milliseconds where not zero. */
	@Override
	public String toString()
	{
		String time = value.format(DateTimeFormatter.ofPattern(getMillisecond() == 0 ? "HH:mm:ss" : "HH:mm:ss.SSS"));
		return kind == KIND_DATE ? toDateString() : kind == KIND_TIME ? time : toDateString() + " " + time;
	}

	@Override
	public boolean equals(Object other)
	{
		// The kind plays no part: a date and a midnight date and time with the same fields are
		// equal.
		return other instanceof DateValue && ((DateValue) other).value.equals(value);
	}

	@Override
	public int hashCode()
	{
		return value.hashCode();
	}
}
