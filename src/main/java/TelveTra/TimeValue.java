package TelveTra;

/**
 * A time of day without a date: hours, minutes, seconds and milliseconds.
 */
public final class TimeValue implements Comparable<TimeValue>
{
	/**
	 * Fields hold only values that passed the range check in of(), so toMillis always lies between
	 * 0 and 86,399,999.
	 */
	private final int hours;
	private final int minutes;
	private final int seconds;
	private final int millis;

	private TimeValue(int hours, int minutes, int seconds, int millis)
	{
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
		this.millis = millis;
	}

	/** A time of day; the fraction is in milliseconds. */
	public static TimeValue of(int hours, int minutes, int seconds, int fraction)
	{
		if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59 || seconds < 0 || seconds > 59 || fraction < 0 || fraction > 999)
			throw new IllegalArgumentException("Not a time of day: " + hours + ":" + minutes + ":" + seconds + "." + fraction);
		return new TimeValue(hours, minutes, seconds, fraction);
	}

	private int toMillis()
	{
		// Milliseconds since midnight. For example, 01:02:03.004 gives ((1*60+2)*60+3)*1000+4 =
		// 3,723,004.
		return ((hours * 60 + minutes) * 60 + seconds) * 1000 + millis;
	}

	@Override
	public int compareTo(TimeValue other)
	{
		return Integer.compare(toMillis(), other.toMillis());
	}

	@Override
	public boolean equals(Object other)
	{
		// Equality and hash use the same millisecond count as compareTo, so the three always
		// agree.
		return other instanceof TimeValue && ((TimeValue) other).toMillis() == toMillis();
	}

	@Override
	public int hashCode()
	{
		return toMillis();
	}

	/** HH:mm:ss, with .SSS where the milliseconds are not zero. */
	@Override
	public String toString()
	{
		String text = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		return millis == 0 ? text : text + String.format(".%03d", millis);
	}
}
