package TelveTra;

import java.util.Hashtable;

/**
 * The code of an AWS region from the name a user gives it: a code is kept (lower-cased), a
 * location name ("Ohio", "N. Virginia", "Frankfurt", ignoring case, spaces and dots) is turned
 * into its code; other text is kept as given.
 */
final class RegionResolver
{
	private static final Hashtable<String, String> CODES = new Hashtable<String, String>();

	static
	{
		String[] pairs = { "northernvirginia", "us-east-1", "nvirginia", "us-east-1", "virginia", "us-east-1", "ohio", "us-east-2", "northerncalifornia", "us-west-1",
			"ncalifornia", "us-west-1", "california", "us-west-1", "oregon", "us-west-2", "capetown", "af-south-1", "hongkong", "ap-east-1", "mumbai", "ap-south-1",
			"osaka", "ap-northeast-3", "seoul", "ap-northeast-2", "singapore", "ap-southeast-1", "sydney", "ap-southeast-2", "tokyo", "ap-northeast-1",
			"central", "ca-central-1", "canada", "ca-central-1", "frankfurt", "eu-central-1", "ireland", "eu-west-1", "london", "eu-west-2", "milan", "eu-south-1",
			"paris", "eu-west-3", "stockholm", "eu-north-1", "bahrain", "me-south-1", "saopaulo", "sa-east-1", "govcloudwest", "us-gov-west-1",
			"govcloudeast", "us-gov-east-1" };
		// The pairs array alternates a location key and its code, so it must have an even length.
		for (int i = 0; i < pairs.length; i += 2)
			CODES.put(pairs[i], pairs[i + 1]);
	}

	private RegionResolver()
	{
	}

	public static String resolve(String region)
	{
		if (region == null)
			return null;
		String trimmed = region.trim();
		// A string already shaped like a code, such as us-east-1 or us-gov-west-1 in any case, is
		// lower-cased and not looked up.
		if (trimmed.matches("(?i)[a-z]{2}(-gov)?-[a-z]+-\\d+"))
			return trimmed.toLowerCase();
		// The key drops whitespace, dots, parentheses, underscores and hyphens. For example, "N.
		// Virginia" becomes "nvirginia" and "Cape Town" becomes "capetown".
		String key = trimmed.toLowerCase().replaceAll("[\\s.()_-]", "");
		String code = CODES.get(key);
		// Unknown names come back trimmed but keep their case.
		return code != null ? code : trimmed;
	}
}
