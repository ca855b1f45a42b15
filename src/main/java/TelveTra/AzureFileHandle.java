package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The transport of the Azure storage URIs of the account AzureStorageAccount names:
 * azureblob://container/folder (Blob storage), abfs://filesystem/folder (Data Lake Storage Gen 2;
 * where AzureFileSystem names the file system, the whole path is in it) and azurefile://share/folder
 * (file shares). The settings come through ConnectionSettings (applyAzureBlobSettings or
 * applyDataLakeSettings, the OAuth token settings, the common ones), each request's method and URL
 * through the request of its kind (applyBlobRequest, applyDataLakeRequest, applyFileShareRequest).
 * A request is signed with Shared Key where AzureAccessKey is set, else carries the
 * AzureSharedAccessSignature, else the OAuth access token; StorageBaseURL replaces the service
 * endpoint, and RequestRetrier retries each request.
 */
class AzureFileHandle extends FileHandle
{
	/**
	 * Sent as x-ms-version on every request; as an x-ms- header it is also part of the Shared Key
	 * string to sign.
	 */
	private static final String VERSION = "2020-10-02";

	/** The most a file share takes in one Put Range request. */
	private static final int RANGE = 4 * 1024 * 1024;

	private final ConnectionHolder connection;

	private final TelveTra.Record settings;

	private final String endpoint;

	public AzureFileHandle(FileSource source) throws ProcessingException
	{
		super(source);
		InputConfig config = source.getConfig();
		connection = (ConnectionHolder) config.getAttribute("connection");
		settings = source.getSettings() != null ? source.getSettings() : new TelveTra.Record();
		if (source.getSourceType() == SourceType.AZURE_DATA_LAKE)
			ConnectionSettings.applyDataLakeSettings(settings, connection);
		else
			ConnectionSettings.applyAzureBlobSettings(config, settings);
		ConnectionSettings.applyOAuthTokenSettings(settings, config);
		ConnectionSettings.applyCommonSettings(settings, connection);
		String service = source.getSourceType() == SourceType.AZURE_BLOB ? "blob" : source.getSourceType() == SourceType.AZURE_DATA_LAKE ? "dfs" : "file";
		String environment = settings.get("AzureEnvironment").toUpperCase();
		// Any AzureEnvironment other than CHINA, USGOVT or GERMANY, compared without case, gives
		// the core.windows.net suffix.
		String suffix = environment.equals("CHINA") ? "core.chinacloudapi.cn" : environment.equals("USGOVT") ? "core.usgovcloudapi.net"
			: environment.equals("GERMANY") ? "core.cloudapi.de" : "core.windows.net";
		endpoint = StringUtils2.defaultIfEmpty(StringUtils2.defaultIfEmpty(settings.get("StorageBaseURL"), connection.getProperty("StorageBaseURL")),
			"https://" + settings.get("account") + "." + service + "." + suffix).replaceAll("/+$", "");
	}

	/** The container (file system, share) and the path in it of "container/path" or "scheme://container/path". */
	private String[] locate(String path)
	{
		String rest = path.substring(UriUtils.getScheme(path).length()).replaceAll("^/+", "");
		String fileSystem = source.getSourceType() == SourceType.AZURE_DATA_LAKE ? settings.get("filesystem") : null;
		if (!StringUtils2.isEmpty(fileSystem))
			return new String[] { fileSystem, rest };
		int slash = rest.indexOf('/');
		return slash < 0 ? new String[] { rest, "" } : new String[] { rest.substring(0, slash), rest.substring(slash + 1) };
	}

	/**
	 * The files under a folder that match IncludeFiles, those of its subfolders when
	 * IncludeSubdirectories is true; none where the folder is not found (the URI names a file).
	 */
	@Override
	public ArrayList<RemoteFileEntry> listEntries(RemoteFileEntry folder) throws ProcessingException
	{
		String[] at = locate(folder.getPath());
		// The prefix ends in "/" unless it is empty, so folder "logs" matches "logs/x" but not
		// "logs2/x".
		String prefix = at[1].length() == 0 || at[1].endsWith("/") ? at[1] : at[1] + "/";
		boolean recurse = StringUtils2.toBoolean(source.getProperty("IncludeSubdirectories"), false);
		// the entries' paths take the folder's form: a URI, or the path after the scheme (RemoteFileLoader's)
		String base = folder.getPath().isEmpty() || folder.getPath().endsWith("/") ? folder.getPath() : folder.getPath() + "/";
		List<String> keys = new ArrayList<String>();
		if (source.getSourceType() == SourceType.AZURE_FILE)
			listShare(at[0], prefix, recurse, keys);
		else if (source.getSourceType() == SourceType.AZURE_DATA_LAKE)
		{
			// Query maps are TreeMaps: sign lists their parameters in iteration order, and the
			// Shared Key canonical resource needs them sorted.
			Map<String, String> query = new TreeMap<String, String>(Map.of("resource", "filesystem", "recursive", String.valueOf(recurse)));
			if (prefix.length() > 0)
				query.put("directory", prefix.substring(0, prefix.length() - 1));
			// An array, so the lambda in list can hand back the x-ms-continuation; paging stops
			// when it comes back empty.
			String[] next = { "" };
			do
			{
				if (next[0].length() > 0)
					query.put("continuation", next[0]);
				String json = list("/" + at[0], query, next);
				// each path is an object {"name": "...", "isDirectory": "true", ...}; folders are left out
				Matcher path = Pattern.compile("\\{[^{}]*\\}").matcher(json == null ? "" : json);
				while (path.find())
				{
					Matcher name = Pattern.compile("\"name\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(path.group());
					if (name.find() && !path.group().matches("(?s).*\"isDirectory\"\\s*:\\s*\"?true.*"))
						keys.add(name.group(1).replace("\\\"", "\"").replace("\\/", "/").replace("\\\\", "\\"));
				}
			}
			while (next[0].length() > 0);
		}
		else
		{
			Map<String, String> query = new TreeMap<String, String>(Map.of("restype", "container", "comp", "list"));
			if (prefix.length() > 0)
				query.put("prefix", prefix);
			String marker = "";
			do
			{
				if (marker.length() > 0)
					query.put("marker", marker);
				String xml = list("/" + at[0], query);
				keys.addAll(names(xml, "Blob"));
				marker = nextMarker(xml);
			}
			while (marker.length() > 0);
		}
		ArrayList<RemoteFileEntry> result = new ArrayList<RemoteFileEntry>();
		for (String key : keys)
		{
			String name = key.substring(key.lastIndexOf('/') + 1);
			// Keeps a key only if it is under the prefix, has no further slash unless recursing,
			// has a non-empty last segment, and IncludeFiles accepts its name. With prefix "a/",
			// "a/b/c.txt" is kept only when recursing.
			if (key.startsWith(prefix) && (recurse || key.indexOf('/', prefix.length()) < 0) && name.length() > 0 && included(name))
				result.add(new RemoteFileEntry(source.getSourceType(), base + key.substring(prefix.length()), name, true));
		}
		return result;
	}

	/** The files of a share's directory ("dir/" or ""), and with recurse those of its subdirectories. */
	private void listShare(String share, String dir, boolean recurse, List<String> keys) throws ProcessingException
	{
		Map<String, String> query = new TreeMap<String, String>(Map.of("restype", "directory", "comp", "list"));
		String marker = "";
		do
		{
			if (marker.length() > 0)
				query.put("marker", marker);
			String xml = list("/" + share + (dir.length() == 0 ? "" : "/" + encode(dir.substring(0, dir.length() - 1))), query);
			// Share listings name files relative to the directory, so dir is prepended to give
			// keys of the same form as blob names.
			keys.addAll(names(xml, "File").stream().map(name -> dir + name).toList());
			if (recurse)
			{
				for (String name : names(xml, "Directory"))
					listShare(share, dir + name + "/", true, keys);
			}
			marker = nextMarker(xml);
		}
		while (marker.length() > 0);
	}

	/** The NextMarker of an XML listing, "" on its last page. */
	private static String nextMarker(String xml)
	{
		Matcher next = Pattern.compile("<NextMarker>(.*?)</NextMarker>", Pattern.DOTALL).matcher(xml == null ? "" : xml);
		return next.find() ? StringUtils.unescapeXml(next.group(1)) : "";
	}

	/** The text of a listing, null where the folder is not found. */
	private String list(String resource, Map<String, String> query) throws ProcessingException
	{
		return list(resource, query, new String[1]);
	}

	/** As list, and next[0] gets the x-ms-continuation of the answer ("" on the last page). */
	private String list(String resource, Map<String, String> query, String[] next) throws ProcessingException
	{
		return request(() -> {
			HttpResponse<byte[]> response = send("GET", resource, query, new byte[0]);
			next[0] = response.headers().firstValue("x-ms-continuation").orElse("");
			// Only 404 becomes null; any other status of 300 or above is thrown by body.
			return response.statusCode() == 404 ? null : new String(body(response), StandardCharsets.UTF_8);
		});
	}

	/** The names of the listed elements of a kind (<Blob>, <File>, <Directory>) of an XML listing. */
	private static List<String> names(String xml, String element)
	{
		List<String> names = new ArrayList<String>();
		Matcher m = Pattern.compile("<" + element + ">.*?<Name>(.*?)</Name>.*?</" + element + ">", Pattern.DOTALL).matcher(xml == null ? "" : xml);
		while (m.find())
			names.add(StringUtils.unescapeXml(m.group(1)));
		return names;
	}

	/** The path of a file on the service: /container/path, each segment URL-encoded. */
	private String resourceOf(RemoteFileEntry entry)
	{
		String[] at = locate(entry.getPath());
		return "/" + at[0] + "/" + encode(at[1]);
	}

	private static String encode(String path)
	{
		// URLEncoder form-encodes, so its "+" for a space becomes "%20", and "%2F" goes back to
		// "/" to keep segments apart. "a b/c.txt" gives "a%20b/c.txt".
		return URLEncoder.encode(path, StandardCharsets.UTF_8).replace("+", "%20").replace("%2F", "/");
	}

	/** GETs the file and writes it into the submitted download. */
	@Override
	public void open(RemoteFileEntry entry) throws ProcessingException
	{
		byte[] content = request(() -> body(send("GET", resourceOf(entry), new TreeMap<String, String>(), new byte[0])));
		if (source.getTask() != null)
			write(entry, content);
	}

	/**
	 * Stores the file: a blob is PUT whole; a Data Lake file is created, appended to and flushed;
	 * a share's file is created at its size and written in ranges of at most 4 MiB.
	 */
	@Override
	public void upload(RemoteFileEntry entry, InputStream content) throws ProcessingException, IOException
	{
		byte[] data = content.readAllBytes();
		String resource = resourceOf(entry);
		if (source.getSourceType() == SourceType.AZURE_BLOB)
		{
			call("PUT", resource, new TreeMap<String, String>(), data, "x-ms-blob-type", "BlockBlob");
		}
		else if (source.getSourceType() == SourceType.AZURE_DATA_LAKE)
		{
			// Data Lake creates an empty file, appends the data at position 0 (skipped when there
			// is none), then flushes at the data's length to commit it. 10 bytes flush at position
			// 10.
			call("PUT", resource, new TreeMap<String, String>(Map.of("resource", "file")), new byte[0]);
			if (data.length > 0)
				call("PATCH", resource, new TreeMap<String, String>(Map.of("action", "append", "position", "0")), data);
			call("PATCH", resource, new TreeMap<String, String>(Map.of("action", "flush", "position", String.valueOf(data.length))), new byte[0]);
		}
		else
		{
			// The share's file is created at its full size, and the ranges then fill it. 10 MiB
			// goes in bytes=0-4194303, 4194304-8388607 and 8388608-10485759; an empty file gets no
			// range.
			call("PUT", resource, new TreeMap<String, String>(), new byte[0], "x-ms-content-length", String.valueOf(data.length), "x-ms-type", "file");
			for (int offset = 0; offset < data.length; offset += RANGE)
			{
				int end = Math.min(data.length, offset + RANGE);
				call("PUT", resource, new TreeMap<String, String>(Map.of("comp", "range")), java.util.Arrays.copyOfRange(data, offset, end),
					"x-ms-range", "bytes=" + offset + "-" + (end - 1), "x-ms-write", "update");
			}
		}
	}

	@Override
	public void delete(RemoteFileEntry entry) throws ProcessingException
	{
		call("DELETE", resourceOf(entry), new TreeMap<String, String>(), new byte[0]);
	}

	/** Sends a request through RequestRetrier; an answer that is not a success is an error. */
	private void call(String method, String resource, Map<String, String> query, byte[] body, String... headers) throws ProcessingException
	{
		request(() -> body(send(method, resource, query, body, headers)));
	}

	/** The body of a successful answer; another answer is an ArchiveException with its status and Azure error code. */
	private static byte[] body(HttpResponse<byte[]> response)
	{
		// Any status from 300 up counts as a failure, redirects included. The message comes from
		// an XML <Message> or a JSON "message".
		if (response.statusCode() >= 300)
		{
			String text = new String(response.body(), StandardCharsets.UTF_8);
			Matcher message = Pattern.compile("<Message>(.*?)</Message>|\"message\"\\s*:\\s*\"(.*?)\"", Pattern.DOTALL).matcher(text);
			throw new ArchiveException(response.statusCode(), "HTTP " + response.statusCode() + " " + response.headers().firstValue("x-ms-error-code").orElse("")
				+ (message.find() ? ": " + StringUtils2.defaultIfEmpty(message.group(1), message.group(2)) : ""));
		}
		return response.body();
	}

	/**
	 * Sends one request. Its method and URL come through the kind's request settings; it is
	 * signed with the account key (Shared Key), or carries the shared access signature, or the
	 * OAuth access token.
	 */
	private HttpResponse<byte[]> send(String method, String resource, Map<String, String> query, byte[] body, String... headers) throws ProcessingException
	{
		StringBuilder q = new StringBuilder();
		for (Map.Entry<String, String> p : query.entrySet())
			q.append(q.length() == 0 ? "?" : "&").append(p.getKey()).append('=').append(URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8));
		String key = settings.get("accesskey");
		String sas = settings.get("AzureSharedAccessSignature");
		// The shared access signature is used only without an account key; its leading "?" is
		// dropped before it is joined on.
		if (StringUtils2.isEmpty(key) && !StringUtils2.isEmpty(sas))
			q.append(q.length() == 0 ? "?" : "&").append(sas.replaceAll("^\\?", ""));

		TelveTra.Record request = new TelveTra.Record();
		StringUtils2.copyValues(settings, request, false);
		RequestSpec spec = new RequestSpec(method, endpoint + resource + q);
		if (source.getSourceType() == SourceType.AZURE_BLOB)
			ConnectionSettings.applyBlobRequest(source.getConfig(), request, spec);
		else if (source.getSourceType() == SourceType.AZURE_DATA_LAKE)
			ConnectionSettings.applyDataLakeRequest(source.getConfig(), request, spec);
		else
			ConnectionSettings.applyFileShareRequest(source.getConfig(), request, spec);

		// Every entry here is sent and signed as a canonical x-ms- header in sorted order, so
		// extra headers passed in must be lowercase x-ms- names.
		TreeMap<String, String> ms = new TreeMap<String, String>();
		ms.put("x-ms-date", DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).format(ZonedDateTime.now(ZoneOffset.UTC)));
		ms.put("x-ms-version", VERSION);
		for (int i = 0; i + 1 < headers.length; i += 2)
			ms.put(headers[i], headers[i + 1]);
		HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(request.get("URL"))).method(request.get("Method"), HttpRequest.BodyPublishers.ofByteArray(body));
		ms.forEach(builder::header);
		// The account key signs first. Without it, the SAS already in the query is used. A bearer
		// token is sent only when neither key nor SAS is set.
		if (!StringUtils2.isEmpty(key))
			builder.header("Authorization", "SharedKey " + settings.get("account") + ":" + sign(key, request.get("Method"), body.length, ms, URI.create(request.get("URL")).getRawPath(), query));
		else if (StringUtils2.isEmpty(sas) && !StringUtils2.isEmpty(settings.get("token")))
			builder.header("Authorization", "Bearer " + settings.get("token"));
		try
		{
			return exchange(builder, HttpResponse.BodyHandlers.ofByteArray());
		}
		catch (IOException e)
		{
			throw new ArchiveException(e);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new ArchiveException(e);
		}
	}

	/**
	 * The Shared Key signature: HMAC-SHA256 with the decoded account key over the verb, the
	 * standard headers (only Content-Length is sent), the x-ms- headers and the canonical resource
	 * (the account, the path and the query parameters, sorted).
	 */
	private String sign(String key, String method, int length, TreeMap<String, String> ms, String path, Map<String, String> query)
	{
		// The verb comes first, then eleven standard header lines: Content-Encoding,
		// Content-Language, Content-Length, Content-MD5, Content-Type, Date, and the If- and Range
		// lines. All are empty except Content-Length, which is also empty for a zero length.
		StringBuilder text = new StringBuilder(method).append("\n\n\n").append(length == 0 ? "" : String.valueOf(length)).append("\n\n\n\n\n\n\n\n\n");
		ms.forEach((name, value) -> text.append(name).append(':').append(value).append('\n'));
		text.append('/').append(settings.get("account")).append(path);
		// Query parameters follow the path one per line as name:value, unencoded, in the map's
		// sorted order.
		query.forEach((name, value) -> text.append('\n').append(name).append(':').append(value));
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			// The AzureAccessKey is Base64; a malformed one throws IllegalArgumentException, which
			// is caught below as an ArchiveException.
			mac.init(new SecretKeySpec(Base64.getDecoder().decode(key), "HmacSHA256"));
			return Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
		}
		catch (java.security.GeneralSecurityException | IllegalArgumentException e)
		{
			throw new ArchiveException(e, 0, "The AzureAccessKey can't sign a request: " + e.getMessage());
		}
	}
}
