package TelveTra;

/** A request for a blob of an Azure storage container. */
class BlobRequest extends ProviderRequest
{
	public BlobRequest()
	{
		// The three names are passed in this order: container, blob, local file.
		super("Container", "BlobName", "LocalFile");
	}
}
