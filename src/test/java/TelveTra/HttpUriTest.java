/*
 * Connects the Parquet JDBC driver to local servers for each remote URI scheme and checks reads,
 * writes, drops and refused credentials. Each test writes a two-row pets.parquet with DuckDB into
 * the folder a server serves, then builds a URL from that server's address and credentials. rows
 * formats a query's results, readWriteDrop runs a full round trip checked against that folder, and
 * refused expects a query to fail with a given message. Where a downloaded copy could answer a
 * query, the test gives a fresh download folder so the server is asked again.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Remote URIs: a URI on HTTP is read through RemoteFileLoader, ConnectionSettings and the HTTP
 * transport (against the WebFileServer stand-in); s3: URIs on Amazon S3 and an S3-compatible store
 * are read, written and dropped through the object-store transport (ObjectStoreServer stand-in),
 * dropbox: URIs through the Dropbox transport (DropboxServer stand-in, tokens from OAuthServer),
 * sharepoint: URIs through the SharePoint transport after sign-in (SharePointServer stand-in),
 * azureblob:, abfs: and azurefile: URIs through the Azure transport (AzureStorageServer), sftp:
 * URIs through the SFTP transport over SshClient (the SshSession stand-in's server is this disk).
 */
class HttpUriTest
{
	/**
	 * Holds the Parquet sources and each server's backing folder.
	 */
	@TempDir
	Path folder;

	/**
	 * Base for Location, where the driver keeps its local copies.
	 */
	@TempDir
	Path downloads;

	private static List<String> rows(Statement s, String sql) throws SQLException
	{
		// Joins column 1 and column 2 with |, such as rex|3, in query order.
		List<String> rows = new ArrayList<String>();
		try (ResultSet rs = s.executeQuery(sql))
		{
			while (rs.next())
				rows.add(rs.getString(1) + "|" + rs.getInt(2));
		}
		return rows;
	}

	@Test
	void aTableOnAnHttpUriIsReadThroughTheTransportWithTheConnectionsCredentials() throws Exception
	{
		writePets(folder.resolve("pets.parquet"));
		// The server is built with one user and password.
		try (WebFileServer server = new WebFileServer("ann", "pw"))
		{
			server.putFile("data/pets.parquet", Files.readAllBytes(folder.resolve("pets.parquet")));
			// The URL ends with Location= so each connection can append its own folder and
			// credentials.
			String url = "jdbc:parquet:URI=" + server.getUrl("data/pets.parquet") + ";Location=";
			try (Connection c = DriverManager.getConnection(url + downloads + ";User=ann;Password=pw"); Statement s = c.createStatement())
			{
				assertEquals(List.of("rex|3", "tom|5"), rows(s, "SELECT name, age FROM pets ORDER BY name"));
			}
			// a folder without the downloaded copy, so the file is asked of the server again
			Path other = Files.createDirectory(downloads.resolve("other"));
			refused(url + other + ";User=ann;Password=wrong", "HTTP 401");
			// an IncludeFiles list that starts with NOEXT still takes the files with a listed extension
			try (Connection c = DriverManager.getConnection(url + other + ";User=ann;Password=pw;IncludeFiles=NOEXT,parquet"); Statement s = c.createStatement())
			{
				assertEquals(List.of("rex|3", "tom|5"), rows(s, "SELECT name, age FROM pets ORDER BY name"));
			}
		}
	}

	private static void writePets(Path file) throws SQLException
	{
		// An in-memory DuckDB database writes the two rows as Parquet straight to file.
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement s = duck.createStatement())
		{
			s.execute("COPY (SELECT * FROM (VALUES ('rex', 3), ('tom', 5)) t(name, age)) TO '" + file + "' (FORMAT PARQUET)");
		}
	}

	/** SELECT, CREATE TABLE, INSERT and DROP TABLE through a URI on the folder store, which holds pets. */
	private static void readWriteDrop(String url, Path store) throws SQLException
	{
		// The new table must appear as toys.parquet in the store folder after INSERT and vanish
		// after DROP, so writes reach the server and not only the local copy.
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement())
		{
			assertEquals(List.of("rex|3", "tom|5"), rows(s, "SELECT name, age FROM pets ORDER BY name"));
			s.execute("CREATE TABLE toys (label VARCHAR(20), id INT)");
			assertEquals(1, s.executeUpdate("INSERT INTO toys (label, id) VALUES ('ball', 7)"));
			assertTrue(Files.isRegularFile(store.resolve("toys.parquet")), url);
			assertEquals(List.of("ball|7"), rows(s, "SELECT label, id FROM toys"));
			s.execute("DROP TABLE toys");
			assertTrue(Files.notExists(store.resolve("toys.parquet")), url);
		}
	}

	/** A SELECT the store refuses fails with an SQLException that says why. */
	private static void refused(String url, String why) throws SQLException
	{
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement())
		{
			// Only the query must fail: getConnection sits outside assertThrows, so a connection
			// with bad credentials still opens.
			SQLException e = assertThrows(SQLException.class, () -> rows(s, "SELECT name, age FROM pets"));
			assertTrue(e.getMessage().contains(why), e.getMessage());
		}
	}

	@Test
	void tablesOnS3AndAnS3CompatibleStoreAreReadWrittenAndDropped() throws Exception
	{
		// The server serves folder/store, so bkt is the bucket and data is the prefix the URI
		// names.
		Path store = Files.createDirectories(folder.resolve("store/bkt/data"));
		writePets(store.resolve("pets.parquet"));
		try (ObjectStoreServer server = new ObjectStoreServer("AKID", folder.resolve("store")))
		{
			// Both connection types run the same round trip against one server, each with its own
			// Location.
			for (String kind : new String[] { "Auto", "Wasabi" })
			{
				Path local = Files.createTempDirectory(downloads, kind);
				String url = "jdbc:parquet:URI=s3://bkt/data;AWSAccessKey=AKID;AWSSecretKey=sk;StorageBaseURL=" + server.getUrl() + ";ConnectionType=" + kind
					+ ";Location=" + local + ";InsertMode=Overwrite";
				readWriteDrop(url, store);
			}
		}
	}

	@Test
	void aBusyStoreIsAskedAgainAndAWrongAccessKeyIsRefused() throws Exception
	{
		writePets(Files.createDirectories(folder.resolve("store/bkt")).resolve("pets.parquet"));
		try (ObjectStoreServer server = new ObjectStoreServer("AKID", folder.resolve("store")))
		{
			// The access key comes last so each connection can append its own; RetryWaitTime=1
			// sets the wait between attempts.
			String url = "jdbc:parquet:URI=s3://bkt/;AWSSecretKey=sk;StorageBaseURL=" + server.getUrl() + ";Location=" + downloads + ";RetryWaitTime=1;AWSAccessKey=";
			// Set before the good connection: the query must still return tom despite the two
			// failures asked for.
			server.failNext(2);
			try (Connection c = DriverManager.getConnection(url + "AKID"); Statement s = c.createStatement())
			{
				assertEquals(List.of("tom|5"), rows(s, "SELECT name, age FROM pets WHERE age > 4"));
			}
			// With a wrong key and at most one retry, the store's error code must show in the
			// message.
			refused(url + "OTHER;MaximumRequestRetries=1", "InvalidAccessKeyId");
		}
	}

	@Test
	void tablesOnDropboxAreReadWrittenAndDroppedWithAnOAuthTokenAndAWrongTokenIsRefused() throws Exception
	{
		Path root = Files.createDirectories(folder.resolve("dropbox/data"));
		writePets(root.resolve("pets.parquet"));
		// The Dropbox server accepts only tokens that the OAuth server reports as issued.
		try (OAuthServer oauth = new OAuthServer("app", "sec"); DropboxServer server = new DropboxServer(oauth::isIssued, folder.resolve("dropbox")))
		{
			String url = "jdbc:parquet:URI=dropbox://data;StorageBaseURL=" + server.getUrl() + ";InsertMode=Overwrite;OAuthClientId=app;OAuthClientSecret=sec;OAuthAccessTokenURL="
				+ oauth.getTokenUrl() + ";Location=";
			String token;
			// Code c1 is registered so GetOAuthAccessToken can exchange it as the verifier; the
			// token is then read from the OAuthAccessToken column.
			oauth.addCode("c1");
			try (Connection c = DriverManager.getConnection(url + downloads); Statement s = c.createStatement(); ResultSet rs = s.executeQuery("EXEC GetOAuthAccessToken @Verifier = 'c1'"))
			{
				assertTrue(rs.next());
				token = rs.getString("OAuthAccessToken");
			}
			// The issued token opens a full round trip in its own folder, while a made-up token is
			// refused.
			readWriteDrop(url + Files.createTempDirectory(downloads, "a") + ";OAuthAccessToken=" + token, root);
			refused(url + Files.createTempDirectory(downloads, "b") + ";OAuthAccessToken=stolen", "invalid_access_token");
		}
	}

	@Test
	void tablesInASharePointLibraryAreReadWrittenAndDroppedAfterSignInAndAWrongPasswordIsRefused() throws Exception
	{
		Path library = Files.createDirectories(folder.resolve("site/Shared Documents/data"));
		writePets(library.resolve("pets.parquet"));
		// The library folder sits under site, the server's root.
		try (SharePointServer server = new SharePointServer("ann@contoso.com", "pw", folder.resolve("site")))
		{
			String url = "jdbc:parquet:URI=sharepoint://contoso.sharepoint.com/Shared Documents/data;SharePointEdition=SharePoint Online;User=ann@contoso.com;StorageBaseURL="
				+ server.getUrl() + ";SSOLoginURL=" + server.getUrl() + "/extSTS.srf;InsertMode=Overwrite;Location=";
			readWriteDrop(url + downloads + ";Password=pw", library);
			// One sign-in serves every statement of the round trip.
			assertEquals(1, server.getSignInCount());
			refused(url + Files.createTempDirectory(downloads, "b") + ";Password=wrong", "Invalid user name or password");
		}
	}

	@Test
	void tablesOnAzureBlobDataLakeAndFileSharesAreReadWrittenAndDroppedAndAWrongKeyIsRefused() throws Exception
	{
		String key = java.util.Base64.getEncoder().encodeToString("account-key".getBytes());
		Path store = Files.createDirectories(folder.resolve("azure/data"));
		writePets(store.resolve("pets.parquet"));
		try (AzureStorageServer server = new AzureStorageServer("acct", key, folder.resolve("azure")))
		{
			// Lets the abfs connection sign in with the token tok.
			server.acceptToken("tok");
			// Shared URL tail ending in Location=, to which each connection adds its own download
			// folder.
			String at = ";AzureStorageAccount=acct;StorageBaseURL=" + server.getUrl() + ";InsertMode=Overwrite;Location=";
			// each kind signs in another way: the account key, the OAuth access token, a shared access signature
			for (String kind : new String[] { "azureblob://data;AzureAccessKey=" + key, "abfs://data;OAuthAccessToken=tok",
				"azurefile://data;AzureSharedAccessSignature=" + server.sharedAccessSignature("rwdl") })
			{
				readWriteDrop("jdbc:parquet:URI=" + kind + at + Files.createTempDirectory(downloads, "az"), store);
			}
			// with subfolders, a table is named by its path under the URI's folder, as on a local disk
			Files.copy(store.resolve("pets.parquet"), Files.createDirectories(store.resolve("sub")).resolve("pets.parquet"));
			try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=azurefile://data;IncludeSubdirectories=true;AzureAccessKey=" + key + at + Files.createTempDirectory(downloads, "az"));
				Statement s = c.createStatement())
			{
				assertEquals(List.of("rex|3", "tom|5"), rows(s, "SELECT name, age FROM [sub_pets.parquet] ORDER BY name"));
			}
			// A base64 key that differs from the account's key is refused.
			String wrong = java.util.Base64.getEncoder().encodeToString("other-key".getBytes());
			refused("jdbc:parquet:URI=azureblob://data;AzureAccessKey=" + wrong + at + Files.createTempDirectory(downloads, "az"), "HTTP 403 AuthenticationFailed");
		}
	}

	@Test
	void tablesOnSftpAreReadWrittenAndDroppedAndAWrongPasswordIsRefused() throws Exception
	{
		Path store = Files.createDirectories(folder.resolve("sftp/data"));
		writePets(store.resolve("pets.parquet"));
		// Registers the account before any connection is made; the URI puts host and port before
		// the store's absolute path.
		SshSession.addAccount("localhost", "ann", "pw");
		String url = "jdbc:parquet:URI=sftp://localhost:2222" + store + ";SSHUser=ann;InsertMode=Overwrite;Location=";
		readWriteDrop(url + downloads + ";SSHPassword=pw", store);
		// Moving pets into sub leaves no top-level copy, so the query must read sub_pets.parquet.
		Files.move(store.resolve("pets.parquet"), Files.createDirectories(store.resolve("sub")).resolve("pets.parquet"));
		try (Connection c = DriverManager.getConnection(url + Files.createTempDirectory(downloads, "a") + ";SSHPassword=pw;IncludeSubdirectories=true"); Statement s = c.createStatement())
		{
			assertEquals(List.of("rex|3", "tom|5"), rows(s, "SELECT name, age FROM [sub_pets.parquet] ORDER BY name"));
		}
		refused(url + Files.createTempDirectory(downloads, "b") + ";SSHPassword=wrong", "Authentication failed");
	}
}
