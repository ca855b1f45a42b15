package TelveTra;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * Turns a value of any kind the engine carries (String, Boolean, the Number types, BigDecimal,
 * DateValue, java.util.Date, byte[]) into the kind asked for. Each conversion takes a fallback that
 * is returned for null and for a value that can't be converted. Built with a value, it also holds
 * that value for a function context (its catalog or schema).
 */
public class ValueEncoder implements ValueBuilder
{
	/**
	 * Set only by the constructor and read only through getValue; no conversion uses it.
	 */
	private final Object value;

	public ValueEncoder()
	{
		this(null);
	}

	public ValueEncoder(String value)
	{
		this.value = value;
	}

	@Override
	public Object getValue()
	{
		return value;
	}

	// ---- text ----

	public String toText(Object v, String fallback)
	{
		if (v == null)
			return fallback;
		// Plain text avoids exponent form, so a BigDecimal of 1E+3 gives "1000".
		if (v instanceof BigDecimal)
			return ((BigDecimal) v).toPlainString();
		if (v instanceof byte[])
			return new String((byte[]) v, StandardCharsets.UTF_8);
		return v.toString();
	}

	public String asString(Object v, String fallback)
	{
		return toText(v, fallback);
	}

	public String toStr(Object v, String fallback)
	{
		return toText(v, fallback);
	}

	// ---- numbers ----

	public BigDecimal toDecimal(Object v, BigDecimal fallback)
	{
		if (v instanceof BigDecimal)
			return (BigDecimal) v;
		if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte)
			return BigDecimal.valueOf(((Number) v).longValue());
		if (v instanceof Number)
		{
			double d = ((Number) v).doubleValue();
			// NaN and the infinities have no BigDecimal form, so they give the fallback; other
			// numbers go through their text, so a Float 0.1f becomes 0.1 rather than its binary
			// expansion.
			return Double.isNaN(d) || Double.isInfinite(d) ? fallback : new BigDecimal(v.toString());
		}
		if (v instanceof Boolean)
			return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
		if (v instanceof String)
		{
			try
			{
				// Surrounding spaces are trimmed, and text that is not a number, such as "abc",
				// gives the fallback.
				return new BigDecimal(((String) v).trim());
			}
			catch (NumberFormatException e)
			{
				return fallback;
			}
		}
		return fallback;
	}

	public double toDouble(Object v, double fallback)
	{
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		if (v instanceof String)
		{
			try
			{
				return Double.parseDouble(((String) v).trim());
			}
			catch (NumberFormatException e)
			{
				return fallback;
			}
		}
		// Reached for Booleans and any other kind, which toDecimal turns into 1.0, 0.0 or the
		// fallback.
		BigDecimal d = toDecimal(v, null);
		return d == null ? fallback : d.doubleValue();
	}

	public double asNumber(Object v, double fallback)
	{
		return toDouble(v, fallback);
	}

	public float toFloat(Object v, float fallback)
	{
		return v == null ? fallback : (float) toDouble(v, fallback);
	}

	/** Whole numbers; a fraction is cut toward zero. */
	public long toLong(Object v, long fallback)
	{
		if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte)
			return ((Number) v).longValue();
		BigDecimal d = toDecimal(v, null);
		// BigDecimal.longValue drops the fraction, so "-2.7" gives -2; a value beyond the long
		// range keeps only its low 64 bits.
		return d == null ? fallback : d.longValue();
	}

	public int toInt(Object v, int fallback)
	{
		// The cast keeps the low 32 bits, so 4294967297 becomes 1.
		return (int) toLong(v, fallback);
	}

	public int asInt(Object v, int fallback)
	{
		return toInt(v, fallback);
	}

	public int asInteger(Object v, int fallback)
	{
		return toInt(v, fallback);
	}

	public byte toByte(Object v, byte fallback)
	{
		return (byte) toLong(v, fallback);
	}

	public boolean toBoolean(Object v, boolean fallback)
	{
		if (v instanceof Boolean)
			return (Boolean) v;
		if (v instanceof Number)
			return ((Number) v).doubleValue() != 0;
		if (v instanceof String)
		{
			String s = ((String) v).trim();
			// Only these words and digits count, so "2" or "on" falls through to the fallback; a
			// Number, by contrast, is true for any non-zero value such as 0.5.
			if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1"))
				return true;
			if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equals("0"))
				return false;
		}
		return fallback;
	}

	public byte[] toBytes(Object v, byte[] fallback)
	{
		if (v instanceof byte[])
			return (byte[]) v;
		// v is non-null here, so toText never returns its null fallback, and the text is encoded
		// as UTF-8.
		return v == null ? fallback : toText(v, null).getBytes(StandardCharsets.UTF_8);
	}

	// ---- dates ----

	/** DateValue, java.util.Date and its SQL forms, java.time dates, and ISO text. */
	public DateValue toDate(Object v, DateValue fallback)
	{
		if (v instanceof DateValue)
		{
			// A copy, so the caller may shift it without changing the row's value.
			DateValue copy = new DateValue(((DateValue) v).getTime());
			copy.setKind(((DateValue) v).getKind());
			return copy;
		}
		// The java.sql kinds extend java.util.Date, so they must be tested before it; otherwise
		// they would be read as instants in the system zone.
		if (v instanceof java.sql.Date)
			return toDate(((java.sql.Date) v).toLocalDate(), fallback);
		if (v instanceof java.sql.Timestamp)
			return toDate(((java.sql.Timestamp) v).toLocalDateTime(), fallback);
		if (v instanceof java.sql.Time)
		{
			// A time of day is placed on 0001-01-01 and then marked as a time.
			DateValue time = toDate(((java.sql.Time) v).toLocalTime().atDate(LocalDate.of(1, 1, 1)), fallback);
			time.setKind(DateValue.KIND_TIME);
			return time;
		}
		if (v instanceof java.util.Date)
			return toDate(LocalDateTime.ofInstant(((java.util.Date) v).toInstant(), ZoneId.systemDefault()), fallback);
		if (v instanceof LocalDate)
		{
			LocalDate d = (LocalDate) v;
			return new DateValue(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
		}
		if (v instanceof LocalDateTime)
		{
			LocalDateTime d = (LocalDateTime) v;
			// Nanoseconds become milliseconds by truncation, so 123456789 ns gives 123 ms.
			return new DateValue(d.getYear(), d.getMonthValue(), d.getDayOfMonth(), d.getHour(), d.getMinute(), d.getSecond(), d.getNano() / 1000000);
		}
		if (v instanceof String)
		{
			try
			{
				return DateValue.parse(((String) v).trim());
			}
			catch (RuntimeException e)
			{
				return fallback;
			}
		}
		return fallback;
	}

	public DateValue toDateValue(Object v, DateValue fallback)
	{
		return toDate(v, fallback);
	}

	// ---- the same under the name a cached row uses, the kind told by the fallback ----

	public String convert(Object v, String fallback)
	{
		return toText(v, fallback);
	}

	public boolean convert(Object v, boolean fallback)
	{
		return toBoolean(v, fallback);
	}

	public byte convert(Object v, byte fallback)
	{
		return toByte(v, fallback);
	}

	public short convert(Object v, short fallback)
	{
		return (short) toLong(v, fallback);
	}

	public int convert(Object v, int fallback)
	{
		return toInt(v, fallback);
	}

	public long convert(Object v, long fallback)
	{
		return toLong(v, fallback);
	}

	public float convert(Object v, float fallback)
	{
		return toFloat(v, fallback);
	}

	public double convert(Object v, double fallback)
	{
		return toDouble(v, fallback);
	}

	public DateValue convert(Object v, DateValue fallback)
	{
		return toDate(v, fallback);
	}
}
