package TelveTra;

/** A request for a file of a service that takes OAuth 2.0 and names file versions. */
class VersionedRequest extends ProviderRequest
{
	public VersionedRequest()
	{
		// The request's three inputs, in order: remote path, version, local file.
		super("RemotePath", "Version", "LocalFile");
	}
}
