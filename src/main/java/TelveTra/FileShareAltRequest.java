package TelveTra;

/** A request for a file of an Azure file share reached through a shared access signature. */
class FileShareAltRequest extends ProviderRequest
{
	public FileShareAltRequest()
	{
		// The same as FileShareRequest, with the shared access signature added before LocalFile.
		super("Share", "RemotePath", "AzureSharedAccessSignature", "LocalFile");
	}
}
