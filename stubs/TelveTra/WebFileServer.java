// Stand-in for a web server that serves files over HTTP GET, with Basic authentication when a user is set.
package TelveTra;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Listens on 127.0.0.1 at an ephemeral port and serves the files put into it by path. With a
 * user set, a request without its Basic credentials gets 401; a path it does not hold gets 404.
 */
public class WebFileServer implements AutoCloseable
{
	private final HttpServer server;

	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	private final String credentials;

	public WebFileServer(String user, String password) throws IOException
	{
		credentials = user == null ? null : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The URL of a path, as http://127.0.0.1:port/path. */
	public String getUrl(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	public void putFile(String path, byte[] content)
	{
		files.put("/" + path, content);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		exchange.getRequestBody().readAllBytes();
		byte[] data = files.get(exchange.getRequestURI().getPath());
		int status = credentials != null && !credentials.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 401
			: !exchange.getRequestMethod().equals("GET") ? 405 : data == null ? 404 : 200;
		byte[] body = status == 200 ? data : ("HTTP " + status).getBytes(StandardCharsets.UTF_8);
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
