package TelveTra;

/**
 * What an expression gives: its java.sql.Types code (-99 when unknown), precision, scale and
 * length. dataType and columnSize are the same type and length under the names result sets use.
 */
public class ResultValue
{
	public final int type;
	public final int precision;
	public final int scale;
	public final int length;
	/**
	 * Copies of type and length, so both sets of names always agree.
	 */
	public final int dataType;
	public final int columnSize;

	public ResultValue(int type, int precision, int scale, int length)
	{
		this.type = type;
		this.precision = precision;
		this.scale = scale;
		this.length = length;
		this.dataType = type;
		this.columnSize = length;
	}
}
