package TelveTra;

/** A move (rename) of a stored file to another path of the same service. */
class MoveRequest extends ProviderRequest
{
	public MoveRequest()
	{
		// The names of its parameters, in this order.
		super("SourcePath", "DestinationPath", "Overwrite");
	}
}
