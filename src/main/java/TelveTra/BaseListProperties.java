package TelveTra;

/**
 * The base of the SharePoint list and library requests: a SharePoint request whose settings
 * include the properties of a listing.
 */
public abstract class BaseListProperties extends Connection2
{
	/** Compares two SharePoint names ignoring case, as the server does; null sorts first. */
	protected int compareNames(String a, String b)
	{
		if (a == null || b == null)
		{
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return a.compareToIgnoreCase(b);
	}
}
