package TelveTra;

/**
 * A property that can't be read or set, or a buffer that can't grow; carries an error code.
 */
class PropertyException extends RuntimeException
{
	private final int code;

	PropertyException(String message)
	{
		this(0, message);
	}

	PropertyException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
