package TelveTra;

/**
 * The settings of an object-storage client: the endpoint URL (blank for the provider's service),
 * the bucket, the access and secret keys and the region (us-east-1 unless set).
 */
public class StorageSettings
{
	private static final String DEFAULT_REGION = "us-east-1";

	private String url;

	private StorageBucket bucket;

	private String accessKey;

	private String secretKey;

	/**
	 * Starts at the default so unsigned and signed requests always have a region.
	 */
	private String region = DEFAULT_REGION;

	/** Back to the settings of a new client. */
	public void clear()
	{
		url = null;
		bucket = null;
		accessKey = null;
		secretKey = null;
		// Clearing restores the default region rather than null.
		region = DEFAULT_REGION;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public StorageBucket getBucket()
	{
		return bucket;
	}

	public void setBucket(StorageBucket bucket)
	{
		this.bucket = bucket;
	}

	public String getAccessKey()
	{
		return accessKey;
	}

	public void setAccessKey(String accessKey)
	{
		this.accessKey = accessKey;
	}

	public String getSecretKey()
	{
		return secretKey;
	}

	public void setSecretKey(String secretKey)
	{
		this.secretKey = secretKey;
	}

	public String getRegion()
	{
		return region;
	}

	/** A blank region sets the default one. */
	public void setRegion(String region)
	{
		// The region is trimmed; null, "" or spaces give us-east-1.
		this.region = StringUtils2.isBlank(region) ? DEFAULT_REGION : region.trim();
	}
}
