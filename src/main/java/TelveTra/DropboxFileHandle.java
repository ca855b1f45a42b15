package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

/**
 * The transport of dropbox: URIs (dropbox://folder): the files of a Dropbox folder through the
 * Dropbox HTTP API (files/list_folder, download, upload, delete_v2). The OAuth access token, the
 * team member and the team's root namespace come through ConnectionSettings; each request is
 * retried by RequestRetrier. StorageBaseURL sends the requests to another server.
 */
class DropboxFileHandle extends FileHandle
{
	private final TelveTra.Record settings;

	private final String apiUrl;

	private final String contentUrl;

	public DropboxFileHandle(FileSource source) throws ProcessingException
	{
		super(source);
		ConnectionHolder connection = (ConnectionHolder) source.getConfig().getAttribute("connection");
		// Without settings an empty record is used, so the apply calls below have somewhere to
		// write.
		settings = source.getSettings() != null ? source.getSettings() : new TelveTra.Record();
		ConnectionSettings.applyOAuthSettings(settings, connection);
		ConnectionSettings.applyDropboxSettings(settings, connection);
		ConnectionSettings.applyDropboxInputSettings(source.getConfig(), settings);
		ConnectionSettings.applyTeamSettings(settings, connection);
		ConnectionSettings.applyCommonSettings(settings, connection);
		// The source's StorageBaseURL wins over the connection's.
		String base = StringUtils2.defaultIfEmpty(settings.get("StorageBaseURL"), connection.getProperty("StorageBaseURL"));
		// A base URL replaces both hosts, so one server then takes both the RPC and the content
		// requests.
		apiUrl = StringUtils2.isEmpty(base) ? "https://api.dropboxapi.com" : base;
		contentUrl = StringUtils2.isEmpty(base) ? "https://content.dropboxapi.com" : base;
	}

	/** The Dropbox path of "folder/file" or "dropbox://folder/file": "/folder/file", "" for the root. */
	private static String pathOf(String path)
	{
		String rest = path.substring(UriUtils.getScheme(path).length());
		while (rest.endsWith("/"))
			rest = rest.substring(0, rest.length() - 1);
		return rest.isEmpty() || rest.startsWith("/") ? rest : "/" + rest;
	}

	/** A JSON string literal that is plain ASCII, as the Dropbox-API-Arg header takes it. */
	private static String json(String text)
	{
		StringBuilder quoted = new StringBuilder();
		StringUtils2.appendQuoted(text, true, quoted);
		StringBuilder ascii = new StringBuilder();
		for (char c : quoted.toString().toCharArray())
			ascii.append(c < 0x7f ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return ascii.toString();
	}

	/** A POST to an endpoint with the access token and the team settings. */
	private HttpRequest.Builder post(String base, String endpoint, HttpRequest.BodyPublisher body)
	{
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + "/2/files/" + endpoint)).POST(body)
			.header("Authorization", "Bearer " + StringUtils2.defaultIfEmpty(settings.get("token"), ""));
		// Requests act as the team member only when a member id is set.
		if (!StringUtils2.isEmpty(settings.get("TeamMemberId")))
			request.header("Dropbox-API-Select-User", settings.get("TeamMemberId"));
		// The team root is used only when IncludeTeamResources is true and a namespace id is
		// known.
		if (StringUtils2.toBoolean(settings.get("IncludeTeamResources"), false) && !StringUtils2.isEmpty(settings.get("RootNamespaceId")))
			request.header("Dropbox-API-Path-Root", "{\".tag\": \"root\", \"root\": " + json(settings.get("RootNamespaceId")) + "}");
		return request;
	}

	private HttpRequest.Builder rpc(String endpoint, String json)
	{
		return post(apiUrl, endpoint, HttpRequest.BodyPublishers.ofString(json)).header("Content-Type", "application/json");
	}

	/** The files of the folder (and of its subfolders when IncludeSubdirectories is true) that match IncludeFiles. */
	@Override
	public ArrayList<RemoteFileEntry> listEntries(RemoteFileEntry folder) throws ProcessingException
	{
		boolean recurse = StringUtils2.toBoolean(source.getProperty("IncludeSubdirectories"), false);
		// recurse is written as a JSON true or false.
		String body = new String(request(() -> send(rpc("list_folder", "{\"path\": " + json(pathOf(folder.getPath())) + ", \"recursive\": " + recurse + "}"))),
			StandardCharsets.UTF_8);
		ArrayList<RemoteFileEntry> result = new ArrayList<RemoteFileEntry>();
		for (Map<String, String> entry : CloudOAuthOperation.readJsonObjects(CloudOAuthOperation.readJson(body).get("entries")))
		{
			// Folders and other tagged entries are skipped; only files whose names pass
			// IncludeFiles are kept.
			if ("file".equals(entry.get(".tag")) && included(entry.get("name")))
				result.add(new RemoteFileEntry(source.getSourceType(), UriUtils.getScheme(folder.getPath()) + entry.get("path_display").substring(1), entry.get("name"), true));
		}
		return result;
	}

	/** Downloads the file and writes it into the submitted download. */
	@Override
	public void open(RemoteFileEntry entry) throws ProcessingException
	{
		String arg = "{\"path\": " + json(pathOf(entry.getPath())) + "}";
		// The download endpoint takes its argument in the Dropbox-API-Arg header and has no body.
		byte[] content = request(() -> send(post(contentUrl, "download", HttpRequest.BodyPublishers.noBody()).header("Dropbox-API-Arg", arg)));
		// The content is written only when a download task was submitted.
		if (source.getTask() != null)
			write(entry, content);
	}

	@Override
	public void upload(RemoteFileEntry entry, InputStream content) throws ProcessingException, IOException
	{
		// The whole stream is read into memory before sending.
		byte[] data = content.readAllBytes();
		// With mode overwrite, an existing file at the path is replaced.
		String arg = "{\"path\": " + json(pathOf(entry.getPath())) + ", \"mode\": \"overwrite\"}";
		request(() -> send(post(contentUrl, "upload", HttpRequest.BodyPublishers.ofByteArray(data)).header("Dropbox-API-Arg", arg)
			.header("Content-Type", "application/octet-stream")));
	}

	@Override
	public void delete(RemoteFileEntry entry) throws ProcessingException
	{
		// The file is deleted by an RPC call, with the path in the JSON body.
		request(() -> send(rpc("delete_v2", "{\"path\": " + json(pathOf(entry.getPath())) + "}")));
	}
}
