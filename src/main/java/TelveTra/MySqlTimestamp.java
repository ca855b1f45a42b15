package TelveTra;

/**
 * A MySQL TIMESTAMP value: seconds since 1970 UTC and milliseconds.
 */
public class MySqlTimestamp {
	public final long seconds;
	/**
	 * Milliseconds past seconds: 1.5 s after the epoch is seconds 1, millis 500.
	 */
	public final int millis;

	public MySqlTimestamp(long seconds, int millis) {
		this.seconds = seconds;
		this.millis = millis;
	}
}
