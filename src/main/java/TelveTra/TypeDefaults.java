package TelveTra;

import java.sql.Types;

/**
 * The precision, scale and length a value of a java.sql.Types type is described with, where the
 * expression giving it does not say: what is given is kept, the rest comes from the type. A type
 * of -99 (unknown) is described as text.
 */
final class TypeDefaults
{
	/** Length of text whose size is not known. */
	static final int TEXT_LENGTH = 2000;

	private TypeDefaults()
	{
	}

	/**
	 * {precision, scale, length} for the type. With {@code charLength} set, the length of text is
	 * counted in characters; else in bytes, two per character.
	 */
	public static int[] resolve(ExecutionContext context, int type, Integer precision, Integer scale, Integer length, boolean charLength)
	{
		// A new array on every call, so callers may change it.
		int[] d;
		switch (type)
		{
		case Types.BIT:
		case Types.BOOLEAN:
			d = new int[] {1, 0, 1};
			break;
		case Types.TINYINT:
			d = new int[] {3, 0, 1};
			break;
		case Types.SMALLINT:
			d = new int[] {5, 0, 2};
			break;
		case Types.INTEGER:
			d = new int[] {10, 0, 4};
			break;
		case Types.BIGINT:
			d = new int[] {19, 0, 8};
			break;
		case Types.REAL:
			d = new int[] {7, 0, 4};
			break;
		case Types.FLOAT:
		case Types.DOUBLE:
			d = new int[] {15, 0, 8};
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			d = new int[] {38, 16, 40};
			break;
		case Types.DATE:
			d = new int[] {10, 0, 10};
			break;
		case Types.TIME:
			d = new int[] {12, 3, 12};
			break;
		case Types.TIMESTAMP:
			d = new int[] {23, 3, 23};
			break;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			d = new int[] {TEXT_LENGTH, 0, TEXT_LENGTH};
			break;
		default:
			// Any other type, -99 included, is text. Its length is counted in bytes, two per
			// character: 4000 unless charLength.
			d = new int[] {TEXT_LENGTH, 0, charLength ? TEXT_LENGTH : 2 * TEXT_LENGTH};
			break;
		}
		// Each given value replaces only its own default, so a given scale can pair with a default
		// precision.
		if (precision != null)
			d[0] = precision;
		if (scale != null)
			d[1] = scale;
		if (length != null)
			d[2] = length;
		return d;
	}
}
