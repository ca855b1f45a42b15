package TelveTra;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * Turns the text a column's value reader gives into the text of the SQL value: INT32 and INT64
 * decimals scaled by the logical type's scale, timestamps (read as milliseconds since the epoch)
 * as SQL timestamps (yyyy-mm-dd hh:mm:ss.fffffffff, UTC wall clock), times of day in microseconds
 * as milliseconds. Other values pass unchanged.
 */
class ValueConverter
{
	static String convert(ColumnDescriptor2 column, String raw)
	{
		if (raw == null)
			return null;
		String readType = column.getReadType();
		if ("INT64_TIMESTAMP_MICROS".equals(readType) || "INT64_TIMESTAMP_MILLIS".equals(readType) || "INT96".equals(readType))
			return toTimestamp(Long.parseLong(raw));
		if ("TIME_MICROS".equals(column.getType().getTypeName()))
			return String.valueOf(Long.parseLong(raw) / 1000L);
		if ("INT32".equals(readType) || "INT64".equals(readType))
		{
			int scale = column.getType().getLogicalType().getScale();
			if (scale > 0)
				return new BigDecimal(new BigInteger(raw), scale).toPlainString();
		}
		return raw;
	}

	/** The SQL timestamp of a count of milliseconds since 1970-01-01 00:00:00. */
	static String toTimestamp(long millis)
	{
		// Using UTC makes the text independent of the JVM's default time zone.
		LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC);
		return Timestamp.valueOf(time).toString();
	}
}
