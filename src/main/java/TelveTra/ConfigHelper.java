package TelveTra;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The settings an S3 request takes from the path it reads: the bucket and the key prefix of an
 * s3:// URI, and the region an S3 endpoint URL names (AWSResolvedRegion).
 */
final class ConfigHelper
{
	/** https://bucket.s3.region.amazonaws.com/... or https://s3.region.amazonaws.com/bucket/... */
	private static final Pattern ENDPOINT = Pattern.compile("^https?://(?:([^/]+)\\.)?s3[.-]([a-z0-9-]+)\\.amazonaws\\.com(?:/(.*))?$", Pattern.CASE_INSENSITIVE);

	private ConfigHelper()
	{
	}

	/** Applies the path settings of the request's URI, else the connection's, where the settings hold none. */
	public static void applyPathSettings(TelveTra.Record settings, ConnectionHolder connection)
	{
		// Nothing is set when neither the settings nor the connection give a URI.
		String uri = UriUtils.getUri(connection, settings);
		if (StringUtils2.isEmpty(uri))
			return;
		// the bucket is the first segment of rest, the path the remainder
		String rest = null;
		Matcher endpoint = ENDPOINT.matcher(uri);
		if (endpoint.matches())
		{
			// setIfEmpty keeps a region the settings already name.
			CommonSettingsHelper.setIfEmpty(settings, "AWSResolvedRegion", endpoint.group(2).toLowerCase());
			rest = StringUtils2.defaultIfEmpty(endpoint.group(3), "");
			// a virtual-hosted bucket (bucket.s3...) comes before the path
			if (endpoint.group(1) != null)
				rest = endpoint.group(1) + "/" + rest;
		}
		else if (uri.regionMatches(true, 0, "s3://", 0, 5))
			rest = uri.substring(5);
		// Any other URI, such as a local path, leaves Bucket and Path unset.
		if (rest == null)
			return;
		int slash = rest.indexOf('/');
		CommonSettingsHelper.setIfEmpty(settings, "Bucket", slash < 0 ? rest : rest.substring(0, slash));
		CommonSettingsHelper.setIfEmpty(settings, "Path", slash < 0 ? "" : rest.substring(slash + 1));
	}
}
