package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

/**
 * The transport of sharepoint: URIs (sharepoint://host/Library/folder): the files of a document
 * library folder through the site's REST API. SharePoint Online signs in with User and Password
 * through SharePointAuth (its cookies kept on the connection and fetched again near expiry);
 * SpsConfig sets up the request (site, edition, AuthScheme). StorageBaseURL names another site
 * root, SSOLoginURL another security token service. Each request is retried by RequestRetrier.
 */
class SharePointFileHandle extends FileHandle
{
	private final Connection2 site = new Connection2();

	private final ConnectionHolder connection;

	public SharePointFileHandle(FileSource source) throws ProcessingException
	{
		super(source);
		connection = (ConnectionHolder) source.getConfig().getAttribute("connection");
		// Without source settings, a new Record takes the common settings.
		TelveTra.Record settings = source.getSettings() != null ? source.getSettings() : new TelveTra.Record();
		ConnectionSettings.applyCommonSettings(settings, connection);
		String host = source.getPath().split("/", 2)[0];
		RequestContext context = new RequestContext(SpsConfig.SPS_NAME, null, null, null);
		context.setAttribute("connection", connection);
		ParameterMap input = new ParameterMap("_input");
		// Each pair is an input name and the connection property it is read from; empty properties
		// are left out.
		String[][] names = { { "siteurl", "StorageBaseURL" }, { "stsurl", "SSOLoginURL" }, { "user", "User" }, { "password", "Password" },
			{ "authscheme", "AuthScheme" }, { "timeout", "Timeout" } };
		for (String[] name : names)
		{
			if (!StringUtils2.isEmpty(connection.getProperty(name[1])))
				input.add(name[0], connection.getProperty(name[1]));
		}
		if (StringUtils2.isEmpty(connection.getProperty("StorageBaseURL")))
			input.add("siteurl", "https://" + host);
		// Compared with spaces removed and lowercased, so "SharePoint Online" gives
		// "sharepointonline"; an empty value also gives SharePoint Online.
		String edition = StringUtils2.defaultIfEmpty(connection.getProperty("SharePointEdition"), "SharePointOnline").replace(" ", "").toLowerCase();
		input.add("edition", edition);
		InputConfig config = new InputConfig(context, input);
		// Only SharePoint Online restores sign-in cookies; they are added to the input before
		// configureConnection.
		if (edition.equals("sharepointonline"))
		{
			TelveTra.Record auth = new TelveTra.Record();
			SharePointAuth.restoreAuthCookies(config, auth, connection);
			input.add("cookies", auth.get("cookies"));
		}
		SpsConfig.configureConnection(config, site);
	}

	/** The server-relative URL of "host/Library/file" or "sharepoint://host/Library/file": "/Library/file". */
	private static String urlOf(String path)
	{
		String rest = path.substring(UriUtils.getScheme(path).length());
		rest = rest.indexOf('/') < 0 ? "" : rest.substring(rest.indexOf('/'));
		return rest.endsWith("/") ? rest.substring(0, rest.length() - 1) : rest;
	}

	private static String quote(String text)
	{
		// Single quotes are doubled for the quoted string, then URL-encoded. URLEncoder writes a
		// space as "+" and a literal "+" as "%2B", so only spaces become "%20": "O'Neil Doc" gives
		// "O%27%27Neil%20Doc".
		return URLEncoder.encode(text.replace("'", "''"), StandardCharsets.UTF_8).replace("+", "%20");
	}

	/** A request to the site's API ("GetFolderByServerRelativeUrl('...')/Files") with the sign-in's credentials. */
	private HttpRequest.Builder api(String call) throws ProcessingException
	{
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(site.getSiteUrl() + "/_api/web/" + call)).header("Accept", "application/json;odata=nometadata");
		// Auth scheme 7 sends the SPOnlineSecurityCookies setting as the Cookie header, and 0
		// sends User:Password as HTTP Basic. Any other scheme adds no credentials here.
		if (site.getAuthScheme() == 7)
			request.header("Cookie", site.addSetting("SPOnlineSecurityCookies"));
		else if (site.getAuthScheme() == 0)
			request.header("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((connection.getProperty("User") + ":" + connection.getProperty("Password"))
				.getBytes(StandardCharsets.UTF_8)));
		return request;
	}

	/** The Name and ServerRelativeUrl of each item of a folder's Files or Folders. */
	private java.util.List<Map<String, String>> items(String folder, String kind) throws ProcessingException
	{
		HttpRequest.Builder request = api("GetFolderByServerRelativeUrl('" + quote(folder) + "')/" + kind);
		// The items are read from the response's "value" array; the send is retried by request.
		return CloudOAuthOperation.readJsonObjects(CloudOAuthOperation.readJson(new String(request(() -> send(request)), StandardCharsets.UTF_8)).get("value"));
	}

	@Override
	public ArrayList<RemoteFileEntry> listEntries(RemoteFileEntry folder) throws ProcessingException
	{
		ArrayList<RemoteFileEntry> result = new ArrayList<RemoteFileEntry>();
		list(UriUtils.getScheme(folder.getPath()), urlOf(folder.getPath()), StringUtils2.toBoolean(source.getProperty("IncludeSubdirectories"), false), result);
		return result;
	}

	/** The files of a folder, as paths of the form the listed folder has (with its scheme or without). */
	private void list(String scheme, String folder, boolean recurse, ArrayList<RemoteFileEntry> result) throws ProcessingException
	{
		// Entries take the source's host, so each URL from a Folders result is prefixed the same
		// way.
		String host = source.getPath().split("/", 2)[0];
		// A folder's files are listed before its subfolders are walked, depth first.
		for (Map<String, String> file : items(folder, "Files"))
		{
			if (included(file.get("Name")))
				result.add(new RemoteFileEntry(source.getSourceType(), scheme + host + file.get("ServerRelativeUrl"), file.get("Name"), true));
		}
		if (recurse)
		{
			for (Map<String, String> sub : items(folder, "Folders"))
				list(scheme, sub.get("ServerRelativeUrl"), true, result);
		}
	}

	/** Reads the file and writes it into the submitted download. */
	@Override
	public void open(RemoteFileEntry entry) throws ProcessingException
	{
		HttpRequest.Builder request = api("GetFileByServerRelativeUrl('" + quote(urlOf(entry.getPath())) + "')/$value");
		// Without a task the content is fetched but not written.
		byte[] content = request(() -> send(request));
		if (source.getTask() != null)
			write(entry, content);
	}

	@Override
	public void upload(RemoteFileEntry entry, InputStream content) throws ProcessingException, IOException
	{
		String url = urlOf(entry.getPath());
		// "/Lib/in/a.txt" gives folder "/Lib/in" and file name "a.txt".
		String folder = url.substring(0, url.lastIndexOf('/'));
		HttpRequest.Builder request = api("GetFolderByServerRelativeUrl('" + quote(folder) + "')/Files/add(url='" + quote(StringUtils2.lastSegment(url))
			+ "',overwrite=true)").POST(HttpRequest.BodyPublishers.ofByteArray(content.readAllBytes()));
		request(() -> send(request));
	}

	@Override
	public void delete(RemoteFileEntry entry) throws ProcessingException
	{
		HttpRequest.Builder request = api("GetFileByServerRelativeUrl('" + quote(urlOf(entry.getPath())) + "')").DELETE();
		request(() -> send(request));
	}
}
