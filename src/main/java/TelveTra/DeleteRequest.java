package TelveTra;

/** A deletion of a stored file or folder. */
class DeleteRequest extends ProviderRequest
{
	public DeleteRequest()
	{
		// The base request is given the RemotePath name.
		super("RemotePath");
	}
}
