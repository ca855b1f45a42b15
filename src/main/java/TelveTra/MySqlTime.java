package TelveTra;

/**
 * A MySQL TIME value as the binlog holds it; hours may pass 23 and are negative for a negative
 * time; fraction in milliseconds.
 */
public class MySqlTime {
	/**
	 * Hours may exceed 23 or be negative, so this is not a time of day.
	 */
	public final int hours;
	public final int minutes;
	public final int seconds;
	public final int fraction;

	public MySqlTime(int hours, int minutes, int seconds, int fraction) {
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
		this.fraction = fraction;
	}
}
