package TelveTra;

/** A request the operation describes itself: the method, URL and body its inputs give. */
class GenericRequest extends ProviderRequest
{
	public GenericRequest()
	{
		// Its inputs, in order: Method, URL and Data.
		super("Method", "URL", "Data");
	}
}
