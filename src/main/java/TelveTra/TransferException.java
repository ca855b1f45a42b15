package TelveTra;

/**
 * A transport failed to move a file; passed on to the operation's caller as it is.
 */
class TransferException extends ProcessingException
{
	public TransferException(String message, Throwable cause)
	{
		// Every failure of this class carries the fixed first argument "transfer".
		super("transfer", message, cause);
	}
}
