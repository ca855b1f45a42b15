package TelveTra;

/**
 * How a handler runs its statement: 0 normally, 1 to describe its result, 2 passed through to
 * the source as it is.
 */
public class ExecutionMode
{
	private final int code;

	public ExecutionMode(int code)
	{
		this.code = code;
	}

	public boolean isPassThrough()
	{
		return code == 2;
	}
}
