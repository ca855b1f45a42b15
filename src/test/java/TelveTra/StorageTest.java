/*
 * Tests four parts of the storage code against local test servers and plain objects. It covers the
 * sign-in cookie kept in connection properties with an expiry in minutes, and the settings that
 * input items give to request objects. It also covers renaming an object on an object store, with
 * its overwrite option and error codes, and retrying a request with a wait time and attempt limit
 * read from connection metadata. input ties each InputConfig to one ConnectionHolder, so values
 * persisted by one call are seen by the next within a test.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** SharePoint sign-in and settings, object rename, request retry. */
class StorageTest
{
	/**
	 * The holder is stored under the "connection" attribute. Pairs are added with add, so a
	 * repeated name such as internalconfig keeps every value it is given.
	 */
	private static InputConfig input(ConnectionHolder connection, String... pairs) throws Exception
	{
		RequestContext context = new RequestContext("sps.rsd", null, null, null);
		context.setAttribute("connection", connection);
		ParameterMap item = new ParameterMap("_input");
		for (int i = 0; i < pairs.length; i += 2)
			item.add(pairs[i], pairs[i + 1]);
		return new InputConfig(context, item);
	}

	/**
	 * This gives minutes since the epoch, the unit stored in _persist_expires.
	 */
	private static long nowMinutes()
	{
		return System.currentTimeMillis() / 1000L / 60L;
	}

	@Test
	void sharePointAuthRefreshesACookieNearExpiryAndKeepsAFreshOne() throws Exception
	{
		try (SharePointServer server = new SharePointServer("alice@contoso.com", "s3cret&<pw>"))
		{
			// An empty property table means no cookie or expiry is stored at the start.
			ConnectionHolder connection = new ConnectionHolder(new Hashtable<String, String>());
			InputConfig config = input(connection, "siteurl", server.getUrl() + "/sites/team", "stsurl", server.getUrl() + "/extSTS.srf", "user",
				"alice@contoso.com", "password", "s3cret&<pw>");

			// No expiry stored, then one with 29 minutes left: both are old and fetch new cookies.
			assertEquals("old", SharePointAuth.getCookieStatus(config));
			connection.setProperty("_persist_authcookie", "FedAuth=stale");
			// With 29 minutes left the cookie still counts as old. Further down, one hour left
			// counts as new.
			connection.setProperty("_persist_expires", String.valueOf(nowMinutes() + 29));
			assertEquals("old", SharePointAuth.getCookieStatus(config));
			TelveTra.Record record = new TelveTra.Record();
			// A new sign-in returns two cookies, joined with "; " in no fixed order, hence the set
			// comparison. The cookie string and an expiry about 60 minutes ahead are persisted on
			// the holder and also copied into the record. The ±1 allows for a minute boundary
			// passing between the two clock reads.
			SharePointAuth.restoreAuthCookies(config, record, connection);
			assertEquals(Set.of("rtFa=rt1", "FedAuth=fa1"), Set.of(record.get("cookies").split("; ")));
			assertEquals(record.get("cookies"), connection.getProperty("_persist_authcookie"));
			long expires = Long.parseLong(connection.getProperty("_persist_expires"));
			assertTrue(Math.abs(expires - (nowMinutes() + 60)) <= 1, "expires " + expires);
			assertEquals(record.get("expires"), connection.getProperty("_persist_expires"));

			// With an hour left the stored cookie is kept and the server is not asked.
			assertEquals("new", SharePointAuth.getCookieStatus(config));
			TelveTra.Record again = new TelveTra.Record();
			SharePointAuth.restoreAuthCookies(config, again, connection);
			assertEquals(record.get("cookies"), again.get("cookies"));
			// The stored cookie was reused, so the server still reports a single sign-in.
			assertEquals(1, server.getSignInCount());

			// A refused sign-in is an error that carries the service's reason.
			connection.setProperty("_persist_expires", null);
			InputConfig wrong = input(connection, "siteurl", server.getUrl() + "/", "stsurl", server.getUrl() + "/extSTS.srf", "user", "alice@contoso.com",
				"password", "nope");
			CastException refused = assertThrows(CastException.class, () -> SharePointAuth.restoreAuthCookies(wrong, new TelveTra.Record(), connection));
			assertTrue(refused.getMessage().contains("Invalid user name or password"), refused.getMessage());
			assertEquals(1, server.getSignInCount());
		}
	}

	@Test
	void spsConfigAppliesOnlineAndOnPremiseSettings() throws Exception
	{
		ConnectionHolder holder = new ConnectionHolder(new Hashtable<String, String>());
		// siteurl and _subsite are joined into one site URL. The two internalconfig pairs are
		// applied after the edition settings.
		InputConfig online = input(holder, "siteurl", "https://contoso.sharepoint.com/", "_subsite", "sites/hr", "edition", "online", "authscheme", "NTLM",
			"usesso", "true", "cookies", "FedAuth=abc", "connectionpoolkey", "pool1", "internalconfig", "Custom1=a", "internalconfig", "SPOnlineSSO=false");
		Connection2 request = new Connection2();
		SpsConfig.configureConnection(online, request);
		assertSame(online, request.getConfig());
		assertEquals("https://contoso.sharepoint.com/sites/hr", request.getSiteUrl());
		// These are the auth scheme and timeout the code gives for these inputs. With no timeout
		// given, 60 is used.
		assertEquals(7, request.getAuthScheme());
		assertEquals(60, request.getTimeout());
		assertEquals("FedAuth=abc", request.addSetting("SPOnlineSecurityCookies"));
		assertEquals("1", request.addSetting("FollowRedirects"));
		assertEquals("a", request.addSetting("Custom1"));
		// internalconfig comes last, so it overrides what the edition set.
		assertEquals("false", request.addSetting("SPOnlineSSO"));

		// Here the timeout "90.7" is cut to 90, and "yes" for UseManagedSecurityAPI becomes
		// "true". On premises the cookies go to httpcookies, SPOnlineSecurityCookies stays empty,
		// and an unset KerberosKDC reads as an empty string.
		InputConfig onPremise = input(holder, "siteurl", "http://portal", "edition", "sharepointonpremise", "authscheme", "Negotiate", "kerberosrealm",
			"CORP.LOCAL", "usesso", "true", "cookies", "a=b", "timeout", "90.7", "UseManagedSecurityAPI", "yes");
		ListLibraryProperties library = new ListLibraryProperties();
		SpsConfig.configureConnection(onPremise, library);
		assertEquals("http://portal", library.getSiteUrl());
		assertEquals(5, library.getAuthScheme());
		assertEquals(90, library.getTimeout());
		assertEquals("True", library.addSetting("AllowNTLMFallback"));
		assertEquals("CORP.LOCAL", library.addSetting("KerberosRealm"));
		assertEquals("", library.addSetting("KerberosKDC"));
		assertEquals("a=b", library.addSetting("httpcookies"));
		assertEquals("", library.addSetting("SPOnlineSecurityCookies"));
		assertEquals("false", library.addSetting("SynchronizeEvents"));
		assertEquals("true", library.addSetting("UseManagedSecurityAPI"));

		// Forms sign-in keeps NTLM, a DateUtc request gets DateInUtc, a missing site is refused.
		DateUtcConnection utc = new DateUtcConnection();
		// With forms sign-in, FormBasedAuth is set, and the DateUtc connection also gets
		// DateInUtc.
		SpsConfig.configureConnection(input(holder, "siteurl", "http://portal", "authscheme", "forms"), utc);
		assertEquals("True", utc.addSetting("FormBasedAuth"));
		assertEquals("TRUE", utc.addSetting("DateInUtc"));
		assertEquals(4, utc.getAuthScheme());
		// Without siteurl, configuration fails with a message naming that input.
		ProcessingException missing = assertThrows(ProcessingException.class, () -> SpsConfig.configureConnection(input(holder, "user", "x"), new Connection2()));
		assertTrue(missing.getMessage().contains("'siteurl'"));
	}

	/**
	 * Keeps one "code name" entry per status event and ignores progress.
	 */
	private static class Events implements TransferListener
	{
		final List<String> statuses = new ArrayList<String>();

		@Override
		public void onProgress(int direction, int percentDone, boolean[] cancel)
		{
		}

		@Override
		public void onStatus(int part, String statusCode, String description, long errorCode, String errorMessage, String objectName, String requestId)
		{
			statuses.add(statusCode + " " + objectName);
		}
	}

	@Test
	void objectCopierRenamesAnObjectOnTheStore() throws Exception
	{
		// The server accepts only the access key AKID, so any other key is refused.
		try (ObjectStoreServer server = new ObjectStoreServer("AKID"))
		{
			Events events = new Events();
			ObjectCopier copier = new ObjectCopier(events, null);
			// Options are given as "Name=Value". A bare name reads the current value back.
			copier.handleConfig(new OptionKey("URL=" + server.getUrl()));
			copier.handleConfig(new OptionKey("Bucket=docs"));
			copier.handleConfig(new OptionKey("AccessKey=AKID"));
			copier.handleConfig(new OptionKey("SecretKey=secret"));
			server.putObject("docs", "reports/my report.txt", "Q1");
			server.putObject("docs", "reports/taken.txt", "old");

			// The rename leaves the content under the new key and removes the old one. It reports
			// one status, 200, for the source name, which contains a space.
			copier.copyTo("reports/my report.txt", "reports/final.txt");
			assertNull(server.getObject("docs", "reports/my report.txt"));
			assertEquals("Q1", server.getObject("docs", "reports/final.txt"));
			assertEquals("[200 reports/my report.txt]", events.statuses.toString());

			// Overwrite is on by default; turned off, an existing destination is refused with the store's code.
			copier.copyTo("reports/final.txt", "reports/taken.txt");
			assertEquals("Q1", server.getObject("docs", "reports/taken.txt"));
			server.putObject("docs", "reports/final.txt", "Q2");
			copier.handleConfig(new OptionKey("OverwriteOnRename=false"));
			assertEquals("false", copier.handleConfig(new OptionKey("OverwriteOnRename")));
			// With overwrite off, the rename fails with code 409 and a KeyExists message, and the
			// source is left as it was.
			ArchiveException exists = assertThrows(ArchiveException.class, () -> copier.copyTo("reports/final.txt", "reports/taken.txt"));
			assertEquals(409, exists.getCode());
			assertTrue(exists.getMessage().startsWith("KeyExists"), exists.getMessage());
			assertEquals("Q2", server.getObject("docs", "reports/final.txt"));

			// Refused option names, a wrong key, and reset (overwrite back on, no bucket).
			assertEquals(202, assertThrows(ArchiveException.class, () -> copier.handleConfig(new OptionKey("StorageClass=GLACIER"))).getCode());
			copier.handleConfig(new OptionKey("AccessKey=OTHER"));
			// A key the server does not know gives 403.
			assertEquals(403, assertThrows(ArchiveException.class, () -> copier.copyTo("reports/final.txt", "x")).getCode());
			// reset turns overwrite back on and clears the bucket, after which a copy fails with
			// code 201.
			copier.reset();
			assertEquals("true", copier.handleConfig(new OptionKey("OverwriteOnRename")));
			assertEquals(201, assertThrows(ArchiveException.class, () -> copier.copyTo("reports/final.txt", "x")).getCode());
		}
	}

	/** A request that fails with the given errors in turn, then succeeds. */
	private static class Flaky implements RequestHandler
	{
		/**
		 * Failures are thrown in list order, one per call. The list is shared by execute and
		 * fetchRecords, so either call can use up the next failure.
		 */
		final List<Exception> failures;

		int executes;

		int fetches;

		Flaky(Exception... failures)
		{
			// The copy into an ArrayList lets remove(0) work, which the fixed-size List.of would
			// not.
			this.failures = new ArrayList<Exception>(List.of(failures));
		}

		@Override
		public void execute() throws Exception
		{
			executes++;
			if (!failures.isEmpty())
				throw failures.remove(0);
		}

		@Override
		public List<TelveTra.Record> fetchRecords() throws Exception
		{
			fetches++;
			if (!failures.isEmpty())
				throw failures.remove(0);
			return List.of(new TelveTra.Record());
		}
	}

	/** Connection metadata that gives only the retry options. */
	private static ConnectionMetadata options(String waitTime, String maxRetries)
	{
		Map<String, String> values = new HashMap<String, String>();
		values.put("RetryWaitTime", waitTime);
		values.put("MaximumRequestRetries", maxRetries);
		return (ConnectionMetadata) Proxy.newProxyInstance(StorageTest.class.getClassLoader(), new Class[] { ConnectionMetadata.class },
			(proxy, method, args) -> method.getName().equals("resolveAlias") ? values.get(args[0]) : null);
	}

	@Test
	void requestRetrierRetriesUntilSuccessAndGivesUpAfterTheMaximum() throws Exception
	{
		// A wait of "0" keeps the retries from pausing. "3" caps each request at three attempts.
		ConnectionMetadata three = options("0", "3");
		// The second failure wraps a retryable error in a ProcessingException and is still
		// retried. Attempts 1 and 2 fail and attempt 3 succeeds, so there are three executes and
		// the error list is empty afterwards.
		Flaky twice = new Flaky(new RetryableException("S3", "busy", 0),
			new ProcessingException("S3", "wrapped", new RetryableException("S3", "slow down", -1)));
		RequestRetrier retrier = new RequestRetrier(three, twice);
		retrier.execute();
		assertEquals(3, twice.executes);
		assertTrue(retrier.getErrorList().isEmpty());

		// Failing every time: three attempts, then it stops and keeps the errors.
		Flaky always = new Flaky(new RetryableException("S3", "a", 0), new RetryableException("S3", "b", 0), new RetryableException("S3", "c", 0),
			new RetryableException("S3", "d", 0));
		RequestRetrier giveUp = new RequestRetrier(three, always);
		giveUp.execute();
		assertEquals(3, always.executes);
		assertEquals("[a, b, c]", giveUp.getErrorList().stream().map(Exception::getMessage).toList().toString());

		// A failure with no retryable cause, and a second renewal in a row, go to the caller at once.
		Flaky fatal = new Flaky(new ProcessingException("S3", "denied", new IllegalStateException("x")));
		assertEquals("denied", assertThrows(ProcessingException.class, () -> new RequestRetrier(three, fatal).execute()).getMessage());
		assertEquals(1, fatal.executes);
		// The first expiry is retried, but a second one in a row is thrown, so the request runs
		// twice.
		Flaky renew = new Flaky(new RenewableException("S3", "expired"), new RenewableException("S3", "expired again"));
		assertEquals("expired again", assertThrows(RenewableException.class, () -> new RequestRetrier(three, renew).execute()).getMessage());
		assertEquals(2, renew.executes);

		// A failed fetch sends the request again before the next fetch.
		Flaky fetch = new Flaky(new RetryableException("S3", "busy", 0));
		assertEquals(1, new RequestRetrier(three, fetch).fetchRecords().size());
		assertEquals(2, fetch.fetches);
		assertEquals(1, fetch.executes);

		// Options: zero retries still makes one attempt; unset options give 2000 ms and 4 attempts.
		Flaky once = new Flaky(new RetryableException("S3", "busy", 0));
		// A maximum of "0" still makes one attempt, and the failure is kept rather than thrown.
		new RequestRetrier(options("0", "0"), once).execute();
		assertEquals(1, once.executes);
		// Unset options give a 2000 ms wait. An unparseable maximum such as "x" gives 4 attempts.
		assertEquals(2000, RequestRetrier.readWaitTime(options(null, null)));
		assertEquals(4, RequestRetrier.readMaxRetries(options(null, "x")));
	}
}
