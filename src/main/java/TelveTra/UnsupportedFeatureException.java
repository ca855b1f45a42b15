package TelveTra;

/**
 * A provider was asked for an operation its database does not offer.
 */
public class UnsupportedFeatureException extends ProcessingException
{
	public UnsupportedFeatureException(String message)
	{
		// Every error of this kind reports "Provider" as its first argument.
		super("Provider", message);
	}
}
