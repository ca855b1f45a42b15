/*
 * Caches auth cookies on a connection: getCookieStatus judges the stored expiry, and
 * restoreAuthCookies refetches and persists cookies when they are old, otherwise reuses the stored
 * ones.
 */
package TelveTra;

import java.util.Date;

public class SharePointAuth
{
	public static void restoreAuthCookies(InputConfig config, Record record, ConnectionHolder connection) throws ProcessingException
	{
		if (getCookieStatus(config).equals("old"))
		{
			AuthCookieFetcher fetcher = new AuthCookieFetcher();
			fetcher.fetch(config, record);
			try
			{
				record.set("cookies", fetcher.cookies);
				connection.setProperty("_persist_authcookie", fetcher.cookies);
			}
			catch (Exception e)
			{
				throw ErrorMessages.createError("SharePoint Exception", "Connection set property error, Property: {0} , Value: {1}", "_persist_authcookie",
						fetcher.cookies);
			}
			try
			{
				record.set("expires", fetcher.expires);
				connection.setProperty("_persist_expires", fetcher.expires);
			}
			catch (Exception e)
			{
				throw ErrorMessages.createError("SharePoint Exception", "Connection set property error, Property: {0} , Value: {1}", "_persist_expires",
						fetcher.expires);
			}
		}
		else
		{
			// Cookies still fresh: copy the stored value into the record.
			record.set("cookies", connection.getProperty("_persist_authcookie"));
		}
	}

	public static String getCookieStatus(InputConfig config) throws CastException
	{
		ConnectionHolder connection = (ConnectionHolder)config.getObject("connection");
		String status = "old";
		// The stored expiry is compared with the current minutes since the epoch; more than 30
		// minutes left gives new, e.g. now plus 31, while now plus 30 or a missing value stays
		// old.
		if (!StringUtils2.isNullOrEmpty(connection.getProperty("_persist_expires")))
			if (Long.parseLong(connection.getProperty("_persist_expires")) - (new Date()).getTime() / 1000L / 60L > 30L)
				status = "new";
			else
				status = "old";
		return status;
	}
}
