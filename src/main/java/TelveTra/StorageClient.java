package TelveTra;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The base of the clients of an S3-style object store. It keeps the settings (endpoint, bucket,
 * keys, region), builds one request at a time (path, headers, body), signs it with AWS signature
 * version 4 when an access key is set, sends it and raises progress and status events. The
 * subclass makes the object, bucket and part records and owns the lists the base clears on
 * reset.
 */
public abstract class StorageClient<O extends StorageObject, B extends StorageBucket, P extends StoragePart>
{
	/** The HTTP methods by request type. */
	private static final String[] METHODS = { "GET", "PUT", "POST", "DELETE", "HEAD", "OPTIONS", "PATCH", "COPY", "MOVE" };

	/** The service host of each provider by provider number: Amazon S3, Google, DigitalOcean, Wasabi. */
	private static final String[] HOSTS = { "s3.amazonaws.com", "storage.googleapis.com", "digitaloceanspaces.com", "s3.wasabisys.com" };

	/**
	 * Sent as the payload hash when the body is empty, so no digest is computed for it.
	 */
	private static final String EMPTY_SHA256 = "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855";

	/**
	 * Index into HOSTS; a value outside the table falls back to the first host.
	 */
	private final int provider;

	protected final StorageSettings settings = new StorageSettings();

	/** The headers of the request being built, as name/value pairs in the order they were set. */
	private final Vector<String[]> headers = new Vector<String[]>();

	/** The server certificate to trust (SSLServerCert): a certificate file, "*" for any; empty for the system's. */
	private String serverCert;

	/** The client the requests are sent through, made on the first request after SSLServerCert is set. */
	private java.net.http.HttpClient client;

	protected StorageClient(Object owner, Object parent, int provider)
	{
		this.provider = provider;
		clearLists();
	}

	protected abstract O newObject();

	protected abstract B newBucket();

	protected abstract P newPart();

	/** Headers sent with every request besides those set for it, as "Name: Value" lines. */
	protected abstract Vector getCopyHeaders();

	/** The tags of the object being written, as "key=value". */
	protected abstract Vector getTags();

	/** The parts of a multipart upload that are not completed yet. */
	protected abstract Vector getPendingParts();

	/** direction 0 for the request going out, 1 for the response coming in; cancel[0] = true stops a request not yet sent. */
	public abstract void onProgress(int direction, int percentDone, boolean[] cancel);

	public abstract void onStatus(int part, String statusCode, String description, long errorCode, String errorMessage, String objectName, String requestId);

	private void clearLists()
	{
		getCopyHeaders().clear();
		getTags().clear();
		getPendingParts().clear();
	}

	/** Back to a new client: settings, lists and the request. */
	public void reset() throws ArchiveException
	{
		settings.clear();
		serverCert = null;
		client = null;
		clearLists();
		clearRequest();
	}

	/**
	 * A setting: URL (the endpoint, as http[s]://host[:port]), Bucket, AccessKey, SecretKey,
	 * Region and OtherHeaders (lines of "Name: Value" sent with every request). A query returns the
	 * value, a set returns "".
	 */
	protected String handleConfig(OptionKey key) throws ArchiveException
	{
		boolean query = key.isQuery();
		String value = key.getValue();
		if (key.is("URL"))
		{
			if (query)
				return getEndpoint();
			settings.setUrl(value);
		}
		else if (key.is("Bucket"))
		{
			if (query)
				return settings.getBucket() == null ? "" : settings.getBucket().getName();
			// Each set makes a new bucket record from the subclass rather than renaming the old
			// one.
			B bucket = newBucket();
			bucket.setName(value);
			settings.setBucket(bucket);
		}
		else if (key.is("AccessKey"))
		{
			if (query)
				return StringUtils2.defaultIfEmpty(settings.getAccessKey(), "");
			settings.setAccessKey(value);
		}
		else if (key.is("SecretKey"))
		{
			if (query)
				return StringUtils2.defaultIfEmpty(settings.getSecretKey(), "");
			settings.setSecretKey(value);
		}
		else if (key.is("Region"))
		{
			if (query)
				return settings.getRegion();
			settings.setRegion(value);
		}
		else if (key.is("SSLServerCert"))
		{
			if (query)
				return StringUtils2.defaultIfEmpty(serverCert, "");
			serverCert = value;
			// Dropped so the next request builds a client for the new certificate setting.
			client = null;
		}
		else if (key.is("OtherHeaders"))
		{
			Vector lines = getCopyHeaders();
			if (query)
				return String.join("\r\n", (Vector<String>) lines);
			// A set replaces all the lines. A line is kept only when its colon comes after at
			// least one character, so sendRequest can always split it into a name and a value.
			lines.clear();
			for (String line : value.split("\r?\n"))
			{
				if (line.indexOf(':') > 0)
					lines.add(line.trim());
			}
		}
		else
		{
			// Any other name is rejected with code 202, for a query as well as a set.
			throw new ArchiveException(202, "Unknown config property name \"" + key.getName() + '"' + '.');
		}
		return "";
	}

	/** The endpoint the requests go to: the URL setting, else the provider's service host. */
	private String getEndpoint()
	{
		// A trailing slash is removed so the path's leading slash is not doubled.
		if (!StringUtils2.isBlank(settings.getUrl()))
			return settings.getUrl().endsWith("/") ? settings.getUrl().substring(0, settings.getUrl().length() - 1) : settings.getUrl();
		return "https://" + HOSTS[provider < 0 || provider >= HOSTS.length ? 0 : provider];
	}

	/** Starts a new request: the headers set for the last one are dropped. */
	protected void clearRequest()
	{
		headers.clear();
	}

	/** Sets a header of the request being built, replacing one of the same name. */
	protected void setHeader(String name, String value)
	{
		for (String[] header : headers)
		{
			if (header[0].equalsIgnoreCase(name))
			{
				header[1] = value;
				return;
			}
		}
		// Names are compared ignoring case, so "content-type" replaces "Content-Type".
		headers.add(new String[] { name, value });
	}

	/** Writes "/bucket/key" into out, each segment of the key URL-encoded; the bucket is required. */
	protected void buildResourcePath(StorageBucket bucket, String objectKey, TextBuffer2 out) throws ArchiveException
	{
		if (bucket == null || StringUtils2.isBlank(bucket.getName()))
			throw new ArchiveException(201, "No bucket is set.");
		out.setText("/" + encode(bucket.getName()));
		if (!StringUtils2.isEmpty(objectKey))
		{
			// One leading slash is dropped. Splitting with -1 keeps empty segments, so "a/" gives
			// "/bucket/a/" and "/dir/x y" gives "/bucket/dir/x%20y".
			String path = objectKey.startsWith("/") ? objectKey.substring(1) : objectKey;
			for (String segment : path.split("/", -1))
				out.append("/" + encode(segment));
		}
	}

	private static String encode(String segment)
	{
		// URLEncoder does form encoding. These replacements turn it into percent-encoding as SigV4
		// signs it: "a b*~" becomes "a%20b%2A~".
		return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/**
	 * Sends the request built so far to path (already encoded) with the method of type (see
	 * METHODS) and body. A status of 300 or more is raised as an ArchiveException with that code
	 * and the store's error message.
	 */
	protected void sendRequest(String path, int type, String body) throws ArchiveException
	{
		// The text form sends a null body as an empty one and drops the response body.
		sendRequest(path, type, (body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
	}

	/** Sends the request built so far with a body of bytes (see the text form) and returns the response's body. */
	protected byte[] sendRequest(String path, int type, byte[] payload) throws ArchiveException
	{
		if (type < 0 || type >= METHODS.length)
			throw new ArchiveException(203, "Unknown request type " + type + ".");
		URI uri = URI.create(getEndpoint() + path);
		O object = newObject();
		object.setName(objectNameOf(path));

		boolean[] cancel = { false };
		// Cancel is checked only here, before sending. The flag set in the calls after the
		// response is not read.
		onProgress(0, 0, cancel);
		if (cancel[0])
			throw new ArchiveException(204, "The request was cancelled.");

		// Headers set for this request go first, then the OtherHeaders lines. Builder.header adds
		// rather than replaces, so a name in both is sent twice.
		HttpRequest.Builder request = HttpRequest.newBuilder(uri).method(METHODS[type], HttpRequest.BodyPublishers.ofByteArray(payload));
		for (String[] header : headers)
			request.header(header[0], header[1]);
		for (Object line : getCopyHeaders())
		{
			String text = (String) line;
			int colon = text.indexOf(':');
			request.header(text.substring(0, colon).trim(), text.substring(colon + 1).trim());
		}
		// Without an access key the request goes out unsigned. Signing comes last and covers only
		// host, x-amz-date and x-amz-content-sha256.
		if (!StringUtils2.isBlank(settings.getAccessKey()))
			sign(request, METHODS[type], uri, payload);

		HttpResponse<byte[]> response;
		try
		{
			// The client is made on first use and kept until reset or a new SSLServerCert.
			if (client == null)
				client = CommonSettingsHelper.newHttpClient(serverCert);
			response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		}
		catch (IOException e)
		{
			throw new ArchiveException(e, 205, "The request to " + uri + " failed: " + e.getMessage());
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag that catching InterruptedException cleared.
			Thread.currentThread().interrupt();
			throw new ArchiveException(e, 204, "The request was interrupted.");
		}
		onProgress(0, 100, cancel);
		onProgress(1, 100, cancel);

		int status = response.statusCode();
		// A missing body is treated as empty so the XML lookups and the return value are never
		// null.
		byte[] data = response.body() == null ? new byte[0] : response.body();
		String text = new String(data, StandardCharsets.UTF_8);
		// The request id is "" when the store sends no x-amz-request-id header.
		String requestId = response.headers().firstValue("x-amz-request-id").orElse("");
		// Any status of 300 or more, 3xx included, fails. Code and Message come from the store's
		// XML body. Without a Message the text is "HTTP <status>", and the exception carries the
		// status as its code.
		if (status >= 300)
		{
			String code = xmlValue(text, "Code");
			String message = StringUtils2.defaultIfEmpty(xmlValue(text, "Message"), "HTTP " + status);
			onStatus(-1, String.valueOf(status), StringUtils2.defaultIfEmpty(code, "Error"), status, message, object.getName(), requestId);
			throw new ArchiveException(status, StringUtils2.isEmpty(code) ? message : code + ": " + message);
		}
		onStatus(-1, String.valueOf(status), "OK", 0, "", object.getName(), requestId);
		return data;
	}

	/** The keys of the bucket's objects that start with prefix, in the store's order, page after page. */
	public java.util.List<String> listObjects(String prefix) throws ArchiveException
	{
		java.util.List<String> keys = new java.util.ArrayList<String>();
		String token = null;
		do
		{
			clearRequest();
			TextBuffer2 path = new TextBuffer2();
			buildResourcePath(settings.getBucket(), null, path);
			// An absent prefix lists every key.
			String query = "?list-type=2&prefix=" + encode(StringUtils2.defaultIfEmpty(prefix, ""));
			// Parameters stay in name order (continuation-token, list-type, prefix), because sign
			// puts the raw query into the canonical request as it stands.
			if (token != null)
				query = "?continuation-token=" + encode(token) + query.replace('?', '&');
			String xml = new String(sendRequest(path.getText() + query, 0, new byte[0]), StandardCharsets.UTF_8);
			// Every <Key> element is taken in document order, with its XML entities turned back.
			Matcher key = Pattern.compile("<Key>([^<]*)</Key>").matcher(xml);
			while (key.find())
				keys.add(StringUtils.unescapeXml(key.group(1)));
			// Another page is asked for only when IsTruncated is exactly "true". An empty token
			// also ends the loop.
			token = "true".equals(xmlValue(xml, "IsTruncated")) ? StringUtils.unescapeXml(xmlValue(xml, "NextContinuationToken")) : null;
		}
		while (token != null && token.length() > 0);
		return keys;
	}

	/** The content of an object. */
	public byte[] getObject(String objectKey) throws ArchiveException
	{
		// Types index METHODS: 0 GET, 1 PUT, 3 DELETE.
		return send(objectKey, 0, new byte[0]);
	}

	/** Stores content as an object, replacing what it held. */
	public void putObject(String objectKey, byte[] content) throws ArchiveException
	{
		send(objectKey, 1, content);
	}

	public void deleteObject(String objectKey) throws ArchiveException
	{
		send(objectKey, 3, new byte[0]);
	}

	private byte[] send(String objectKey, int type, byte[] payload) throws ArchiveException
	{
		clearRequest();
		TextBuffer2 path = new TextBuffer2();
		buildResourcePath(settings.getBucket(), objectKey, path);
		return sendRequest(path.getText(), type, payload);
	}

	/** The object key of a "/bucket/key" path, decoded. */
	private static String objectNameOf(String path)
	{
		int slash = path.indexOf('/', 1);
		// The "x:" scheme lets URI decode the key's percent escapes: "/bkt/dir/a%20b" gives "dir/a
		// b". A path with no slash after the bucket gives "".
		return slash < 0 ? "" : URI.create("x:" + path.substring(slash + 1)).getSchemeSpecificPart();
	}

	private static String xmlValue(String xml, String element)
	{
		// Only the first matching element is found, and only when it holds no markup; otherwise
		// "".
		Matcher m = Pattern.compile("<" + element + ">([^<]*)</" + element + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	/** AWS signature version 4 over the host, the date and the payload hash. */
	private void sign(HttpRequest.Builder request, String method, URI uri, byte[] payload) throws ArchiveException
	{
		try
		{
			// Made per call because SimpleDateFormat is not thread-safe; UTC as SigV4 requires.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			String stamp = format.format(new Date());
			// The first eight characters are the yyyyMMdd day used in the scope and the key.
			String day = stamp.substring(0, 8);
			String payloadHash = payload.length == 0 ? EMPTY_SHA256 : hex(MessageDigest.getInstance("SHA-256").digest(payload));
			// The port is included only when the URI names one.
			String host = uri.getPort() < 0 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();

			// TreeMap keeps the lower-case names sorted, the order SigV4 needs in both the
			// canonical headers and SignedHeaders.
			Map<String, String> signed = new TreeMap<String, String>();
			signed.put("host", host);
			signed.put("x-amz-content-sha256", payloadHash);
			signed.put("x-amz-date", stamp);
			StringBuilder canonicalHeaders = new StringBuilder();
			for (Map.Entry<String, String> e : signed.entrySet())
				canonicalHeaders.append(e.getKey()).append(':').append(e.getValue().trim()).append('\n');
			String signedHeaders = String.join(";", signed.keySet());
			// Raw path and query are used so the percent-encoding is signed exactly as sent. The
			// canonical headers end in a newline, so the extra "\n" leaves a blank line before
			// SignedHeaders.
			String canonical = method + "\n" + uri.getRawPath() + "\n" + StringUtils2.defaultIfEmpty(uri.getRawQuery(), "") + "\n" + canonicalHeaders + "\n"
				+ signedHeaders + "\n" + payloadHash;
			String scope = day + "/" + settings.getRegion() + "/s3/aws4_request";
			String toSign = "AWS4-HMAC-SHA256\n" + stamp + "\n" + scope + "\n"
				+ hex(MessageDigest.getInstance("SHA-256").digest(canonical.getBytes(StandardCharsets.UTF_8)));

			// The signing key is chained HMACs over day, region, "s3" and "aws4_request", each
			// step keyed with the previous result.
			byte[] key = hmac(("AWS4" + StringUtils2.defaultIfEmpty(settings.getSecretKey(), "")).getBytes(StandardCharsets.UTF_8), day);
			key = hmac(key, settings.getRegion());
			key = hmac(key, "s3");
			key = hmac(key, "aws4_request");
			String signature = hex(hmac(key, toSign));

			// These must go out with the same values that were signed, or the store rejects the
			// signature.
			request.header("x-amz-date", stamp);
			request.header("x-amz-content-sha256", payloadHash);
			request.header("Authorization", "AWS4-HMAC-SHA256 Credential=" + settings.getAccessKey() + "/" + scope + ", SignedHeaders=" + signedHeaders
				+ ", Signature=" + signature);
		}
		catch (GeneralSecurityException e)
		{
			throw new ArchiveException(e, 206, "The request could not be signed: " + e.getMessage());
		}
	}

	private static byte[] hmac(byte[] key, String data) throws GeneralSecurityException
	{
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(byte[] bytes)
	{
		StringBuilder out = new StringBuilder();
		// The mask keeps negative bytes at two digits: (byte) -1 prints "ff", not "ffffffff".
		for (byte b : bytes)
			out.append(String.format("%02x", b & 0xff));
		return out.toString();
	}
}
