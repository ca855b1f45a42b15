package TelveTra;

/** A request for a stored file signed with the credentials of a cloud account (access key, secret key, region). */
class CredentialRequest extends ProviderRequest
{
	public CredentialRequest()
	{
		// Setting names: the remote path and the account's access key, secret key and region.
		super("RemotePath", "AccessKey", "SecretKey", "Region");
	}
}
