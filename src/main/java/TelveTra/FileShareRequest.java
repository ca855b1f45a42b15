package TelveTra;

/** A request for a file of an Azure file share. */
class FileShareRequest extends ProviderRequest
{
	public FileShareRequest()
	{
		// Setting names in order: the share, the path in it, the local copy.
		super("Share", "RemotePath", "LocalFile");
	}
}
