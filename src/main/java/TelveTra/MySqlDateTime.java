package TelveTra;

/**
 * A MySQL DATE or DATETIME value as the binlog holds it, without a time zone; fraction in
 * milliseconds.
 */
public class MySqlDateTime {
	public final int year;
	public final int month;
	public final int day;
	public final int hour;
	public final int minute;
	public final int second;
	/**
	 * Every field is kept as given, unchecked, so a zero date with month or day 0 passes through.
	 */
	public final int fraction;

	public MySqlDateTime(int year, int month, int day, int hour, int minute, int second, int fraction) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.fraction = fraction;
	}
}
