// Stand-in for an S3-compatible object store (Wasabi): GET, PUT and DELETE of objects and MOVE to rename them.
package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Listens on 127.0.0.1 at an ephemeral port and keeps objects in memory by "bucket/key". A
 * request must carry an AWS4-HMAC-SHA256 Authorization header for the one access key it knows.
 * MOVE /bucket/key renames the object to the key in the Destination header; with
 * "X-Wasabi-Prefix: true" it renames every key that starts with the path; an existing
 * destination is replaced only with "Overwrite: true".
 */
public class ObjectStoreServer implements AutoCloseable
{
	private final HttpServer server;

	private final String accessKey;

	private final Map<String, byte[]> objects = new ConcurrentSkipListMap<String, byte[]>();

	public ObjectStoreServer(String accessKey) throws IOException
	{
		this.accessKey = accessKey;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The endpoint, as http://127.0.0.1:port. */
	public String getUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void putObject(String bucket, String key, String text)
	{
		objects.put(bucket + "/" + key, text.getBytes(StandardCharsets.UTF_8));
	}

	/** The object's text, or null when there is none. */
	public String getObject(String bucket, String key)
	{
		byte[] data = objects.get(bucket + "/" + key);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		byte[] body;
		try (InputStream in = exchange.getRequestBody())
		{
			body = in.readAllBytes();
		}
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("AWS4-HMAC-SHA256 Credential=" + accessKey + "/"))
		{
			error(exchange, 403, "InvalidAccessKeyId", "The access key is not known.");
			return;
		}
		String path = URI.create(exchange.getRequestURI().getRawPath()).getPath().substring(1);
		String method = exchange.getRequestMethod();
		if (method.equals("PUT"))
		{
			objects.put(path, body);
			send(exchange, 200, new byte[0]);
		}
		else if (method.equals("GET"))
		{
			byte[] data = objects.get(path);
			if (data == null)
				error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
			else
				send(exchange, 200, data);
		}
		else if (method.equals("DELETE"))
		{
			objects.remove(path);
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
		for (String key : objects.keySet())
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
			if (!overwrite && objects.containsKey(target))
			{
				error(exchange, 409, "KeyExists", "The destination exists and Overwrite is not true.");
				return;
			}
		}
		for (String source : sources)
			objects.put(bucket + destination + source.substring(path.length()), objects.remove(source));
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
