package TelveTra;

/** A request for a file of an Azure Data Lake Storage Gen 2 file system. */
class DataLakeAltRequest extends ProviderRequest
{
	public DataLakeAltRequest()
	{
		// Unlike DataLakeRequest, a FileSystem name comes before the remote path.
		super("FileSystem", "RemotePath", "LocalFile");
	}
}
