package TelveTra;

/**
 * Makes the requests to a provider's REST service: a request for one of its resources and a
 * request for the metadata of one. The factory holds the service's base URL and API version,
 * which its requests read where the input gives none.
 */
class ServiceRequestFactory
{
	private final String serviceUrl;

	private final String apiVersion;

	public ServiceRequestFactory(String serviceUrl, String apiVersion)
	{
		this.serviceUrl = serviceUrl;
		this.apiVersion = apiVersion;
	}

	/** The request's settings with the factory's URL and version where they hold none. */
	private void fill(TelveTra.Record settings)
	{
		// Values already in the settings win over the factory's.
		CommonSettingsHelper.setIfEmpty(settings, "URL", serviceUrl);
		CommonSettingsHelper.setIfEmpty(settings, "APIVersion", apiVersion);
	}

	/** A request for a resource of the service (a file, by its path). */
	class ResourceRequest extends ProviderRequest
	{
		public ResourceRequest()
		{
			super("ResourcePath", "LocalFile");
		}

		@Override
		void setSettings(TelveTra.Record settings)
		{
			// fill runs first, so super.setSettings already receives the URL and version.
			fill(settings);
			super.setSettings(settings);
		}
	}

	/** A request for the metadata of a resource of the service (its size, dates and type). */
	class MetadataRequest extends ProviderRequest
	{
		public MetadataRequest()
		{
			super("ResourcePath");
		}

		@Override
		void setSettings(TelveTra.Record settings)
		{
			// As in ResourceRequest, fill runs before the base request takes the settings.
			fill(settings);
			super.setSettings(settings);
		}
	}
}
