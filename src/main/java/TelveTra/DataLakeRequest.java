package TelveTra;

/** A request for a file of an Azure Data Lake Storage (Gen 1) account. */
class DataLakeRequest extends ProviderRequest
{
	public DataLakeRequest()
	{
		// Names only the remote path and the local file, with no file system.
		super("RemotePath", "LocalFile");
	}
}
