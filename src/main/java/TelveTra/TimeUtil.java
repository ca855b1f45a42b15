package TelveTra;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** Time stamps for log lines. */
public final class TimeUtil {
	/**
	 * Local time with milliseconds and no zone offset. DateTimeFormatter is immutable, so one
	 * instance serves every thread.
	 */
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

	private TimeUtil() {
	}

	/** The local time now, as in 2024-05-01T13:45:10.123. */
	public static String now() {
		return LocalDateTime.now().format(STAMP);
	}
}
