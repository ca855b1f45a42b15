package TelveTra;

/** A plain HTTP(S) request for a file at a URL: its credentials and time-out. */
class HttpRequest extends ProviderRequest
{
	public HttpRequest()
	{
		// Its inputs, in order: User, Password and Timeout.
		super("User", "Password", "Timeout");
	}
}
