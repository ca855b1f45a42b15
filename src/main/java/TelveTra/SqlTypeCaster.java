package TelveTra;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

/**
 * Casts values to a java.sql.Types type: text, whole numbers (Integer, Long), floating numbers,
 * decimals to a scale, booleans, dates, times and timestamps (DateValue of that kind), binary.
 * Given no type, it turns text into a date and time, as a text literal passed where a timestamp
 * is expected.
 */
class SqlTypeCaster implements ValueCaster
{
	private final ValueEncoder encoder = new ValueEncoder();

	/** Text to a DateValue (in the context's date pattern when it gives one); other values as they are. */
	@Override
	public Object convert(Object value, ConversionContext context) throws Exception
	{
		if (!(value instanceof String))
			return value;
		if (context != null && !StringUtils2.isNullOrEmpty(context.dateFormat))
			return DateValue.parse((String) value, context.dateFormat);
		// Without a date pattern, text goes through the TIMESTAMP cast, so text the encoder gives
		// no date for throws the cast error.
		return convert(value, Types.TIMESTAMP, -1, context);
	}

	/** The value as the type gives it; -99 (unknown) and other types leave it as it is. */
	public Object convert(Object value, int type, int scale, ConversionContext context) throws Exception
	{
		// Null casts to null for every type.
		if (value == null)
			return null;
		Object result;
		switch (type)
		{
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
			// Text, binary and unknown types return at once and skip the null check at the end.
			return encoder.toText(value, null);
		case Types.BIT:
		case Types.BOOLEAN:
			// A string counts only when both defaults give the same answer, so it reads as a
			// boolean whatever the default; anything else gives null, which throws.
			result = value instanceof Boolean || value instanceof Number || value instanceof String && encoder.toBoolean(value, false) == encoder.toBoolean(value, true)
				? (Object) encoder.toBoolean(value, false) : null;
			break;
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		{
			BigDecimal d = encoder.toDecimal(value, null);
			// BIGINT gives a Long and the other whole types an Integer; BigDecimal drops the
			// fraction, so 2.7 gives 2.
			result = d == null ? null : type == Types.BIGINT ? (Object) d.longValue() : (Object) d.intValue();
			break;
		}
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		{
			BigDecimal d = encoder.toDecimal(value, null);
			// REAL gives a Float; FLOAT and DOUBLE give a Double the encoder reads from the value
			// itself, and the decimal only proves it is a number.
			result = d == null ? null : type == Types.REAL ? (Object) d.floatValue() : (Object) encoder.toDouble(value, 0);
			break;
		}
		case Types.DECIMAL:
		case Types.NUMERIC:
		{
			BigDecimal d = encoder.toDecimal(value, null);
			// Scale -1 keeps the decimal as it is; otherwise it is rounded half up, so 2.345 at
			// scale 2 gives 2.35.
			result = d == null || scale < 0 ? d : d.setScale(scale, RoundingMode.HALF_UP);
			break;
		}
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		{
			DateValue d = encoder.toDate(value, null);
			if (d != null && type != Types.TIMESTAMP)
			{
				// DATE keeps year, month and day; TIME keeps the time of day on 1/1/1.
				d = type == Types.DATE ? new DateValue(d.getYear(), d.getMonth(), d.getDay())
					: new DateValue(1, 1, 1, d.getHour(), d.getMinute(), d.getSecond(), d.getMillisecond());
				d.setKind(type == Types.DATE ? DateValue.KIND_DATE : DateValue.KIND_TIME);
			}
			result = d;
			break;
		}
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return encoder.toBytes(value, null);
		default:
			return value;
		}
		if (result == null)
			throw ErrorMessages2.create("Cast", "Unable to cast [{0}] to the type {1}.", value, typeName(type));
		return result;
	}

	/** The name of a java.sql.Types code, as JDBC gives it. */
	private static String typeName(int type)
	{
		try
		{
			// JDBCType.valueOf throws for a code JDBC does not define; the bare number is shown
			// then.
			return java.sql.JDBCType.valueOf(type).getName();
		}
		catch (IllegalArgumentException e)
		{
			return String.valueOf(type);
		}
	}

	/**
	 * The java.sql.Types code of a type as SQL names it (INT, VARCHAR(20), DATETIME...), with its
	 * scale when one is given in parentheses ({type, scale}; scale -1 when none).
	 */
	public static int[] typeOf(String sqlType) throws ProcessingException
	{
		String text = sqlType.trim().toUpperCase();
		int scale = -1;
		int open = text.indexOf('(');
		if (open >= 0)
		{
			// "DECIMAL(10,2)" gives scale 2; "VARCHAR(20)" has only a size, so its scale is -1.
			String[] sizes = text.substring(open + 1, text.indexOf(')', open)).split(",");
			scale = sizes.length > 1 ? Integer.parseInt(sizes[1].trim()) : -1;
			text = text.substring(0, open).trim();
		}
		// Names JDBCType lacks (INT, DATETIME, STRING...) are mapped first; any other name must be
		// a JDBCType constant, or it throws.
		switch (text)
		{
		case "INT":
			return new int[] {Types.INTEGER, scale};
		case "DATETIME":
		case "DATETIME2":
			return new int[] {Types.TIMESTAMP, scale};
		case "STRING":
		case "TEXT":
			return new int[] {Types.VARCHAR, scale};
		default:
			try
			{
				return new int[] {java.sql.JDBCType.valueOf(text).getVendorTypeNumber(), scale};
			}
			catch (IllegalArgumentException e)
			{
				throw ErrorMessages2.create("Cast", "The type {0} is not supported.", sqlType);
			}
		}
	}
}
