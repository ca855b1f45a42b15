package TelveTra;

/** A listing of a folder of a storage service, of its subfolders too where asked. */
class ListRequest extends ProviderRequest
{
	public ListRequest()
	{
		super("RemotePath", "IncludeSubdirectories", "IncludeFiles");
	}
}
