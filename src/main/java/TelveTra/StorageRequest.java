package TelveTra;

/** A request for one stored file: its path and the local file it is copied to. */
class StorageRequest extends ProviderRequest
{
	public StorageRequest()
	{
		// Fixes the names of the settings for the stored path and the local file.
		super("RemotePath", "LocalFile");
	}
}
