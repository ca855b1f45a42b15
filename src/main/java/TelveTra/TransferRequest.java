package TelveTra;

/** A transfer of files between a folder and a storage service: the local and remote paths and whether existing files are replaced. */
class TransferRequest extends ProviderRequest
{
	public TransferRequest()
	{
		// The three property names of a transfer, in this order.
		super("LocalFile", "RemoteFile", "Overwrite");
	}
}
