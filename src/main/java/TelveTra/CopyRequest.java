package TelveTra;

/** A copy of a stored file to another path of the same service. */
class CopyRequest extends ProviderRequest
{
	public CopyRequest()
	{
		// Setting names: source path, destination path and whether to overwrite.
		super("SourcePath", "DestinationPath", "Overwrite");
	}
}
