package TelveTra;

/**
 * An error raised while an operation or function evaluates its inputs.
 */
public class EvaluationException extends ProcessingException
{
	public EvaluationException(String message)
	{
		super("", message);
	}

	public EvaluationException(Throwable cause)
	{
		super(cause instanceof ProcessingException ? ((ProcessingException) cause).getCode() : "", ArchiveException.messageOf(cause), cause);
	}
}
