package TelveTra;

/**
 * An expression text that does not parse; the position is the 1-based column of the error in
 * the text, or 0 when it is not known.
 */
public class ExpressionSyntaxException extends ProcessingException
{
	private final int position;

	public ExpressionSyntaxException(String message, int position)
	{
		// Every syntax error passes "Formula" as the first argument, whatever its position.
		super("Formula", message);
		this.position = position;
	}

	public int getPosition()
	{
		return position;
	}
}
