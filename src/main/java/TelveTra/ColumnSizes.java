package TelveTra;

import java.sql.Types;

/**
 * The display size of a column of a java.sql.Types type: characters and bytes take their
 * precision; numbers, dates and times the width of their longest text.
 */
public final class ColumnSizes
{
	private ColumnSizes()
	{
	}

	public static int computeSize(int type, int precision)
	{
		switch (type)
		{
			case Types.BIT:
			case Types.BOOLEAN:
				return 1;
			case Types.TINYINT:
				// "-128": a sign and three digits.
				return 4;
			case Types.SMALLINT:
				// "-32768": a sign and five digits.
				return 6;
			case Types.INTEGER:
				// "-2147483648": a sign and ten digits.
				return 11;
			case Types.BIGINT:
				// "-9223372036854775808": a sign and nineteen digits.
				return 20;
			case Types.REAL:
			case Types.FLOAT:
				return 15;
			case Types.DOUBLE:
				return 24;
			// Precision 5 gives 7, as for "-123.45".
			case Types.DECIMAL:
			case Types.NUMERIC:
				// sign and decimal point
				return precision + 2;
			case Types.DATE:
				// "yyyy-mm-dd".
				return 10;
			case Types.TIME:
				// "hh:mm:ss".
				return 8;
			case Types.TIMESTAMP:
				// "yyyy-mm-dd hh:mm:ss" plus a point and nine fraction digits.
				return 29;
			default:
				return precision;
		}
	}
}
