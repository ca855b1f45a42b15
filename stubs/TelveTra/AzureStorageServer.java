// Stand-in for Azure Storage of one account: Blob storage, Data Lake Storage Gen 2 and file shares (listing, GET, PUT, DELETE of files; the Data Lake create/append/flush and the file share create/Put Range), on a local folder.
package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Listens on 127.0.0.1 at an ephemeral port, serving the three services of one account on one
 * endpoint, and keeps the file "container/path" (blob container, file system or share) as the
 * file folder/container/path. A request must be signed with Shared Key for the account's key, or
 * carry an account shared access signature made with that key (with the permission its method
 * needs), or a bearer token given to acceptToken; otherwise it is refused with 403 and the Azure
 * error code. Listings: GET /container?restype=container&comp=list&prefix=p (blobs),
 * GET /share/dir?restype=directory&comp=list (a share's directory) and
 * GET /filesystem?resource=filesystem&directory=d&recursive=b (Data Lake paths, JSON).
 */
public class AzureStorageServer implements AutoCloseable
{
	private static final String[] STANDARD_HEADERS = { "Content-Encoding", "Content-Language", "Content-Length", "Content-MD5", "Content-Type", "Date",
		"If-Modified-Since", "If-Match", "If-None-Match", "If-Unmodified-Since", "Range" };

	private final HttpServer server;

	private final String account;

	private final byte[] key;

	private final Path folder;

	private String token;

	public AzureStorageServer(String account, String key, Path folder) throws IOException
	{
		this.account = account;
		this.key = Base64.getDecoder().decode(key);
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The endpoint, as http://127.0.0.1:port. */
	public String getUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Accepts requests that carry this OAuth bearer token. */
	public void acceptToken(String token)
	{
		this.token = token;
	}

	/** An account shared access signature for all three services, with the given permissions (r, w, d, l), valid to 2099. */
	public String sharedAccessSignature(String permissions)
	{
		String expiry = "2099-01-01T00:00:00Z";
		return "sv=2019-12-12&ss=bf&srt=sco&sp=" + permissions + "&se=" + expiry + "&spr=https,http&sig="
			+ java.net.URLEncoder.encode(sign(account + "\n" + permissions + "\nbf\nsco\n\n" + expiry + "\n\nhttps,http\n2019-12-12\n"), StandardCharsets.UTF_8);
	}

	private String sign(String text)
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		}
		catch (java.security.GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Whether the request is signed with the account key, carries a valid SAS with the permission, or the accepted token. */
	private boolean authorized(HttpExchange exchange, Map<String, String> query, String permission)
	{
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Bearer "))
			return token != null && auth.equals("Bearer " + token);
		if (auth != null)
		{
			StringBuilder text = new StringBuilder(exchange.getRequestMethod()).append('\n');
			for (String name : STANDARD_HEADERS)
			{
				String value = exchange.getRequestHeaders().getFirst(name);
				text.append(value == null || name.equals("Content-Length") && value.equals("0") ? "" : value).append('\n');
			}
			TreeMap<String, String> ms = new TreeMap<String, String>();
			exchange.getRequestHeaders().forEach((name, values) -> {
				if (name.toLowerCase().startsWith("x-ms-"))
					ms.put(name.toLowerCase(), values.get(0).trim());
			});
			ms.forEach((name, value) -> text.append(name).append(':').append(value).append('\n'));
			text.append('/').append(account).append(exchange.getRequestURI().getRawPath());
			query.forEach((name, value) -> text.append('\n').append(name.toLowerCase()).append(':').append(value));
			return auth.equals("SharedKey " + account + ":" + sign(text.toString()));
		}
		String sig = query.get("sig");
		String sp = query.getOrDefault("sp", "");
		String text = account + "\n" + sp + "\n" + query.get("ss") + "\n" + query.get("srt") + "\n" + query.getOrDefault("st", "") + "\n" + query.get("se") + "\n"
			+ query.getOrDefault("sip", "") + "\n" + query.getOrDefault("spr", "") + "\n" + query.get("sv") + "\n";
		// Azure also enforces the SAS start time, IP range and protocol, and checks that ss and
		// srt cover the service and resource type. This stub checks only the signature, the expiry
		// and the permission letter.
		return sig != null && sig.equals(sign(text)) && Instant.parse(query.get("se")).isAfter(Instant.now()) && sp.contains(permission);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		byte[] body;
		try (InputStream in = exchange.getRequestBody())
		{
			body = in.readAllBytes();
		}
		Map<String, String> query = new TreeMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
		{
			int eq = pair.indexOf('=');
			query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String method = exchange.getRequestMethod();
		boolean listing = method.equals("GET") && (query.containsKey("comp") || query.containsKey("resource"));
		if (!authorized(exchange, query, method.equals("GET") ? listing ? "l" : "r" : method.equals("DELETE") ? "d" : "w"))
		{
			error(exchange, 403, "AuthenticationFailed", "Server failed to authenticate the request. Make sure the value of the Authorization header is formed correctly including the signature.");
			return;
		}
		String path = exchange.getRequestURI().getPath().substring(1);
		Path file = folder.resolve(path).normalize();
		if (!file.startsWith(folder) || path.isEmpty())
		{
			error(exchange, 400, "InvalidUri", "The requested URI does not represent any resource on the server.");
			return;
		}
		String container = path.indexOf('/') < 0 ? path : path.substring(0, path.indexOf('/'));
		if (listing && "container".equals(query.get("restype")))
			listBlobs(exchange, container, query.getOrDefault("prefix", ""));
		else if (listing && "directory".equals(query.get("restype")))
			listDirectory(exchange, file);
		else if (listing)
			listPaths(exchange, container, query.getOrDefault("directory", ""), "true".equals(query.get("recursive")));
		else if (method.equals("GET"))
		{
			// Azure honors a Range header on GET and reports a missing blob as BlobNotFound. This
			// stub always sends the whole file and answers ResourceNotFound for every service.
			if (!Files.isRegularFile(file))
				error(exchange, 404, "ResourceNotFound", "The specified resource does not exist.");
			else
				send(exchange, 200, Files.readAllBytes(file));
		}
		else if (method.equals("DELETE"))
		{
			// Azure can also delete containers, shares and Data Lake directories. This stub
			// deletes only regular files and answers 404 for anything else.
			if (!Files.isRegularFile(file))
				error(exchange, 404, "ResourceNotFound", "The specified resource does not exist.");
			else
			{
				Files.delete(file);
				send(exchange, 202, new byte[0]);
			}
		}
		else if (method.equals("PUT") || method.equals("PATCH"))
		{
			write(exchange, file, query, body);
		}
		else
		{
			// Azure uses HEAD for Get Blob Properties and similar calls. This stub refuses HEAD
			// here with 405.
			error(exchange, 405, "UnsupportedHttpVerb", "The resource doesn't support the specified HTTP verb.");
		}
	}

	/** Put Blob, the file share's Create File and Put Range, the Data Lake's create, append and flush. */
	private void write(HttpExchange exchange, Path file, Map<String, String> query, byte[] body) throws IOException
	{
		String range = exchange.getRequestHeaders().getFirst("x-ms-range");
		String length = exchange.getRequestHeaders().getFirst("x-ms-content-length");
		Files.createDirectories(file.getParent());
		if ("range".equals(query.get("comp")) && range != null && Files.isRegularFile(file))
			writeAt(file, Long.parseLong(range.substring(range.indexOf('=') + 1, range.indexOf('-'))), body);
		else if ("file".equals(exchange.getRequestHeaders().getFirst("x-ms-type")) && length != null)
		{
			try (RandomAccessFile out = new RandomAccessFile(file.toFile(), "rw"))
			{
				out.setLength(Long.parseLong(length));
			}
		}
		else if ("file".equals(query.get("resource")))
			Files.write(file, new byte[0]);
		else if ("append".equals(query.get("action")) && Files.isRegularFile(file))
			writeAt(file, Long.parseLong(query.get("position")), body);
		else if ("flush".equals(query.get("action")) && Files.isRegularFile(file))
		{
			try (RandomAccessFile out = new RandomAccessFile(file.toFile(), "rw"))
			{
				out.setLength(Long.parseLong(query.get("position")));
			}
		}
		else if ("BlockBlob".equals(exchange.getRequestHeaders().getFirst("x-ms-blob-type")))
			Files.write(file, body);
		else
		{
			// A Data Lake create with resource=directory, which Azure supports, ends in this 400
			// in this stub.
			error(exchange, 400, "InvalidInput", "One of the request inputs is not valid.");
			return;
		}
		// Azure answers a Data Lake append with 202 and a flush with 200. This stub gives 201 for
		// every successful write.
		send(exchange, 201, new byte[0]);
	}

	private static void writeAt(Path file, long offset, byte[] body) throws IOException
	{
		try (RandomAccessFile out = new RandomAccessFile(file.toFile(), "rw"))
		{
			out.seek(offset);
			out.write(body);
		}
	}

	/** The files under a folder, all levels or one, as paths relative to the container. */
	private List<String> paths(String container, Path dir, boolean recursive, boolean folders) throws IOException
	{
		Path root = folder.resolve(container);
		try (Stream<Path> files = recursive ? Files.walk(dir) : Files.list(dir))
		{
			return files.filter(f -> !f.equals(dir) && (folders || Files.isRegularFile(f))).map(f -> root.relativize(f).toString().replace('\\', '/')).sorted()
				.collect(Collectors.toList());
		}
	}

	private void listBlobs(HttpExchange exchange, String container, String prefix) throws IOException
	{
		if (!Files.isDirectory(folder.resolve(container)))
		{
			error(exchange, 404, "ContainerNotFound", "The specified container does not exist.");
			return;
		}
		// Azure pages blob listings by maxresults and marker, groups names by delimiter into
		// BlobPrefix entries, and reports sizes and times. This stub ignores those parameters,
		// returns every matching blob at once and gives only its type.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><EnumerationResults ServiceEndpoint=\"" + getUrl() + "/\" ContainerName=\""
			+ container + "\"><Prefix>" + escape(prefix) + "</Prefix><Blobs>");
		for (String name : paths(container, folder.resolve(container), true, false))
		{
			if (name.startsWith(prefix))
				xml.append("<Blob><Name>").append(escape(name)).append("</Name><Properties><BlobType>BlockBlob</BlobType></Properties></Blob>");
		}
		send(exchange, 200, xml.append("</Blobs><NextMarker /></EnumerationResults>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private void listDirectory(HttpExchange exchange, Path dir) throws IOException
	{
		if (!Files.isDirectory(dir))
		{
			error(exchange, 404, "ResourceNotFound", "The specified resource does not exist.");
			return;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><EnumerationResults ServiceEndpoint=\"" + getUrl() + "/\"><Entries>");
		try (Stream<Path> files = Files.list(dir))
		{
			for (Path f : files.sorted().collect(Collectors.toList()))
			{
				String kind = Files.isDirectory(f) ? "Directory" : "File";
				xml.append('<').append(kind).append("><Name>").append(escape(f.getFileName().toString())).append("</Name><Properties /></").append(kind).append('>');
			}
		}
		send(exchange, 200, xml.append("</Entries><NextMarker /></EnumerationResults>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private void listPaths(HttpExchange exchange, String container, String directory, boolean recursive) throws IOException
	{
		Path dir = folder.resolve(container).resolve(directory).normalize();
		if (!dir.startsWith(folder.resolve(container)) || !Files.isDirectory(dir))
		{
			error(exchange, 404, "PathNotFound", "The specified path does not exist.");
			return;
		}
		List<String> paths = new ArrayList<String>();
		for (String name : paths(container, dir, recursive, true))
		{
			String quoted = name.replace("\\", "\\\\").replace("\"", "\\\"");
			// Azure's Data Lake listing also gives contentLength, lastModified and etag and pages
			// with a continuation header. This stub returns only the name and the directory flag.
			paths.add(Files.isDirectory(folder.resolve(container).resolve(name)) ? "{\"name\":\"" + quoted + "\",\"isDirectory\":\"true\"}" : "{\"name\":\"" + quoted + "\"}");
		}
		send(exchange, 200, ("{\"paths\":[" + String.join(",", paths) + "]}").getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void error(HttpExchange exchange, int status, String code, String message) throws IOException
	{
		exchange.getResponseHeaders().add("x-ms-error-code", code);
		send(exchange, status, ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>" + code + "</Code><Message>" + message + "</Message></Error>")
			.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().add("x-ms-request-id", Long.toHexString(System.nanoTime()));
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	@Override
	public void close()
	{
		server.stop(0);
	}
}
