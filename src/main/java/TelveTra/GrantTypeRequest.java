package TelveTra;

/**
 * A request for a stored file of a service that authorizes with an OAuth 2.0 grant; the grant
 * type is read from the input where the request takes it.
 */
class GrantTypeRequest extends ProviderRequest
{
	public GrantTypeRequest(boolean grantFromInput)
	{
		// GrantType is an input only when grantFromInput is true; otherwise the inputs are just
		// RemotePath and LocalFile.
		super(grantFromInput ? new String[] { "RemotePath", "LocalFile", "GrantType" } : new String[] { "RemotePath", "LocalFile" });
	}
}
