package TelveTra;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A typed constant taken from SQL text: a string, number, boolean or NULL.
 */
public class LiteralValue implements OffsetValue
{
	public static final int NULL = 0;
	public static final int STRING = 1;
	public static final int BOOLEAN = 2;
	public static final int DECIMAL = 3;
	public static final int INTEGER = 4;

	private final int type;
	private final Object rawValue;

	public LiteralValue(int type, Object rawValue)
	{
		this.type = type;
		this.rawValue = rawValue;
	}

	/** One of the type constants of this class. */
	public int getType()
	{
		return type;
	}

	public Object getRawValue()
	{
		return rawValue;
	}

	/** The kind of the value as the engine names it. */
	public ValueType getValueType()
	{
		if (isNull())
			return ValueType.NULL;
		switch (type) {
		case STRING:
			return ValueType.STRING;
		case BOOLEAN:
			return ValueType.BOOLEAN;
		default:
			return ValueType.NUMBER;
		}
	}

	/** The value as text, numbers in the given DecimalFormat pattern (null: as written). */
	public String format(String pattern)
	{
		// Locale.ROOT fixes the symbols, so the text does not depend on the default locale.
		return toText(rawValue, pattern, null, Locale.ROOT);
	}

	public boolean isNull()
	{
		// A typed value whose raw value is null also counts as null.
		return type == NULL || rawValue == null;
	}

	/** The value as an int; a value that is null or not numeric gives the default. */
	public int toInt(int defaultValue)
	{
		if (isNull())
			return defaultValue;
		// Number.intValue truncates, so a Double 3.7 gives 3.
		if (rawValue instanceof Number)
			return ((Number) rawValue).intValue();
		try {
			// Text is parsed as a decimal and truncated: " 12.9 " gives 12. A value beyond int
			// range keeps only its low 32 bits.
			return new BigDecimal(rawValue.toString().trim()).intValue();
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public int valueOr(int defaultValue)
	{
		return toInt(defaultValue);
	}

	/** The value as text as it was given, or null. */
	public String getText()
	{
		return isNull() ? null : rawValue.toString();
	}

	/** Turns a bound value into text: numbers plainly or in a DecimalFormat pattern, anything else by its string form. */
	public static String toText(Object value, String format, Object formatSettings, Locale locale)
	{
		if (value == null)
			return null;
		// Without a format a BigDecimal is written without exponent: 1E+3 gives "1000".
		if (format == null && value instanceof BigDecimal)
			return ((BigDecimal) value).toPlainString();
		if (format != null && value instanceof Number)
			return new DecimalFormat(format, DecimalFormatSymbols.getInstance(locale == null ? Locale.ROOT : locale)).format(value);
		return value.toString();
	}

	/** The value as an SQL literal. */
	public String toSql()
	{
		switch (type) {
		case NULL:
			return "NULL";
		case STRING:
			// Inner quotes are doubled: it's becomes 'it''s'.
			return "'" + rawValue.toString().replace("'", "''") + "'";
		case BOOLEAN:
			// Any raw value other than Boolean.TRUE, the string "true" included, writes FALSE.
			return Boolean.TRUE.equals(rawValue) ? "TRUE" : "FALSE";
		default:
			// String.valueOf uses BigDecimal.toString, which may show an exponent where toText
			// would not.
			return String.valueOf(rawValue);
		}
	}
}
