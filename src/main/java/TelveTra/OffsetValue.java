package TelveTra;

/**
 * A value that can be read as a row count or offset.
 */
public interface OffsetValue
{
	/**
	 * defaultValue is given back when there is no count or offset to read.
	 */
	int valueOr(int defaultValue) throws Exception;
}
