// Stand-in for an S3-compatible object store (Amazon S3, Wasabi, Oracle Cloud Storage): listing, GET, PUT and DELETE of objects and MOVE to rename them, on a local folder.
package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Listens on 127.0.0.1 at an ephemeral port and keeps the object "bucket/key" as the file
 * folder/bucket/key. A request must carry an AWS4-HMAC-SHA256 Authorization header for the one
 * access key it knows. GET /bucket?list-type=2&prefix=p lists the keys that start with p. MOVE
 * /bucket/key renames the object to the key in the Destination header; with "X-Wasabi-Prefix:
 * true" it renames every key that starts with the path; an existing destination is replaced only
 * with "Overwrite: true". failNext(n) answers the next n requests with 503 (the store is busy).
 */
public class ObjectStoreServer implements AutoCloseable
{
	private final HttpServer server;

	private final String accessKey;

	private final Path folder;

	private int failures;

	private int requests;

	/** A store on a new temporary folder. */
	public ObjectStoreServer(String accessKey) throws IOException
	{
		this(accessKey, Files.createTempDirectory("objectstore"));
	}

	public ObjectStoreServer(String accessKey, Path folder) throws IOException
	{
		this.accessKey = accessKey;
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

	public void putObject(String bucket, String key, String text) throws IOException
	{
		Path file = folder.resolve(bucket + "/" + key);
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	/** The object's text, or null when there is none. */
	public String getObject(String bucket, String key) throws IOException
	{
		Path file = folder.resolve(bucket + "/" + key);
		return Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
	}

	/** Answers the next count requests with 503 Service Unavailable. */
	public synchronized void failNext(int count)
	{
		failures = count;
	}

	/** The count of requests received. */
	public synchronized int getRequestCount()
	{
		return requests;
	}

	private synchronized boolean busy()
	{
		requests++;
		return failures > 0 && failures-- > 0;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		byte[] body;
		try (InputStream in = exchange.getRequestBody())
		{
			body = in.readAllBytes();
		}
		if (busy())
		{
			error(exchange, 503, "SlowDown", "Please reduce your request rate.");
			return;
		}
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		// Only the access key in the header is checked and the signature is never verified, unlike
		// S3, which answers 403 SignatureDoesNotMatch to a wrong one.
		if (auth == null || !auth.startsWith("AWS4-HMAC-SHA256 Credential=" + accessKey + "/"))
		{
			error(exchange, 403, "InvalidAccessKeyId", "The access key ID you provided does not exist in our records.");
			return;
		}
		String path = URI.create(exchange.getRequestURI().getRawPath()).getPath().substring(1);
		Path file = folder.resolve(path).normalize();
		if (!file.startsWith(folder))
		{
			error(exchange, 400, "InvalidURI", "The key is outside the store.");
			return;
		}
		String method = exchange.getRequestMethod();
		if (method.equals("GET") && path.indexOf('/') < 0)
		{
			list(exchange, path);
		}
		else if (method.equals("PUT"))
		{
			Files.createDirectories(file.getParent());
			Files.write(file, body);
			send(exchange, 200, new byte[0]);
		}
		else if (method.equals("GET"))
		{
			if (!Files.isRegularFile(file))
				error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
			else
				send(exchange, 200, Files.readAllBytes(file));
		}
		else if (method.equals("DELETE"))
		{
			Files.deleteIfExists(file);
			send(exchange, 204, new byte[0]);
		}
		else if (method.equals("MOVE"))
		{
			move(exchange, path);
		}
		else
		{
			error(exchange, 405, "MethodNotAllowed", "The method is not allowed.");
		}
	}

	/** The keys of the bucket, as "bucket/key" paths. */
	private List<String> keys(String bucket) throws IOException
	{
		Path root = folder.resolve(bucket);
		if (!Files.isDirectory(root))
			return new ArrayList<String>();
		try (Stream<Path> files = Files.walk(root))
		{
			return files.filter(Files::isRegularFile).map(f -> bucket + "/" + root.relativize(f).toString().replace('\\', '/')).sorted().collect(Collectors.toList());
		}
	}

	private void list(HttpExchange exchange, String bucket) throws IOException
	{
		String prefix = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
		{
			if (pair.startsWith("prefix="))
				prefix = java.net.URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
		}
		// Every matching key goes into one answer marked not truncated, with no Size, ETag or
		// LastModified, and only prefix is read from the query; S3 returns at most 1000 keys per
		// page and honours delimiter and continuation tokens.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult><Name>" + bucket + "</Name><IsTruncated>false</IsTruncated>");
		for (String key : keys(bucket))
		{
			String name = key.substring(bucket.length() + 1);
			if (name.startsWith(prefix))
				xml.append("<Contents><Key>").append(name.replace("&", "&amp;").replace("<", "&lt;")).append("</Key></Contents>");
		}
		send(exchange, 200, xml.append("</ListBucketResult>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private void move(HttpExchange exchange, String path) throws IOException
	{
		String destination = exchange.getRequestHeaders().getFirst("Destination");
		boolean overwrite = "true".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Overwrite"));
		boolean prefix = "true".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("X-Wasabi-Prefix"));
		if (destination == null || destination.isEmpty())
		{
			error(exchange, 400, "InvalidRequest", "The Destination header is missing.");
			return;
		}
		String bucket = path.substring(0, path.indexOf('/') + 1);
		List<String> sources = new ArrayList<String>();
		for (String key : keys(bucket.substring(0, bucket.length() - 1)))
		{
			if (prefix ? key.startsWith(path) : key.equals(path))
				sources.add(key);
		}
		if (sources.isEmpty())
		{
			error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
			return;
		}
		for (String source : sources)
		{
			String target = bucket + destination + source.substring(path.length());
			if (!overwrite && Files.exists(folder.resolve(target)))
			{
				error(exchange, 409, "KeyExists", "The destination exists and Overwrite is not true.");
				return;
			}
		}
		for (String source : sources)
		{
			Path target = folder.resolve(bucket + destination + source.substring(path.length()));
			Files.createDirectories(target.getParent());
			Files.move(folder.resolve(source), target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		send(exchange, 200, new byte[0]);
	}

	private static void error(HttpExchange exchange, int status, String code, String message) throws IOException
	{
		send(exchange, status, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message + "</Message></Error>")
			.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().add("x-amz-request-id", Long.toHexString(System.nanoTime()));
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
