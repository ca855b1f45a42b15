// Stand-in for the Dropbox HTTP API's file endpoints (files/list_folder, download, upload, delete_v2), on the files of a local folder, on 127.0.0.1.
package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Listens on 127.0.0.1 at an ephemeral port and serves POST /2/files/{list_folder, download,
 * upload, delete_v2} on the files of a folder (the Dropbox root). A request whose Bearer token
 * the given test refuses gets 401 invalid_access_token; a missing path 409 path/not_found.
 */
public class DropboxServer implements AutoCloseable
{
	private final HttpServer server;

	private final Predicate<String> tokens;

	private final Path folder;

	/** A server on a folder that takes the access tokens the test accepts (those an OAuthServer issued, say). */
	public DropboxServer(Predicate<String> tokens, Path folder) throws IOException
	{
		this.tokens = tokens;
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/2/files/", this::handle);
		server.start();
	}

	/** The endpoint, as http://127.0.0.1:port. */
	public String getUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Any HTTP method is served here, unlike the Dropbox API, whose endpoints take only POST.
	 */
	private void handle(HttpExchange exchange) throws IOException
	{
		byte[] body;
		try (InputStream in = exchange.getRequestBody())
		{
			body = in.readAllBytes();
		}
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Bearer ") || !tokens.test(auth.substring(7)))
		{
			answer(exchange, 401, "{\"error_summary\": \"invalid_access_token/\", \"error\": {\".tag\": \"invalid_access_token\"}}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String endpoint = exchange.getRequestURI().getPath().substring("/2/files/".length());
		String arg = endpoint.equals("download") || endpoint.equals("upload") ? exchange.getRequestHeaders().getFirst("Dropbox-API-Arg")
			: new String(body, StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("\"path\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(arg == null ? "" : arg);
		Path file = folder.resolve("." + (m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : "/")).normalize();
		if (!file.startsWith(folder) || (!endpoint.equals("upload") && !Files.exists(file)))
		{
			answer(exchange, 409, "{\"error_summary\": \"path/not_found/\", \"error\": {\".tag\": \"path\"}}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (endpoint.equals("list_folder"))
		{
			boolean recursive = arg.matches("(?s).*\"recursive\"\\s*:\\s*true.*");
			List<Path> found;
			try (Stream<Path> files = recursive ? Files.walk(file) : Files.list(file))
			{
				found = files.filter(p -> !p.equals(file)).sorted().collect(Collectors.toList());
			}
			String entries = found.stream().map(p -> "{\".tag\": \"" + (Files.isDirectory(p) ? "folder" : "file") + "\", \"name\": \"" + p.getFileName()
				+ "\", \"path_display\": \"/" + folder.relativize(p).toString().replace('\\', '/') + "\"}").collect(Collectors.joining(", "));
			// The listing always comes whole, with an empty cursor and has_more false, whereas
			// Dropbox pages long listings through list_folder/continue.
			answer(exchange, 200, ("{\"entries\": [" + entries + "], \"cursor\": \"\", \"has_more\": false}").getBytes(StandardCharsets.UTF_8));
		}
		else if (endpoint.equals("download"))
			answer(exchange, 200, Files.readAllBytes(file));
		else if (endpoint.equals("upload"))
		{
			Files.createDirectories(file.getParent());
			// The upload mode in the argument is ignored and an existing file is always
			// overwritten; Dropbox's default add mode reports a conflict instead.
			Files.write(file, body);
			answer(exchange, 200, ("{\"name\": \"" + file.getFileName() + "\", \"size\": " + body.length + "}").getBytes(StandardCharsets.UTF_8));
		}
		else if (endpoint.equals("delete_v2"))
		{
			// Files.delete fails on a non-empty folder, whereas Dropbox delete_v2 removes a folder
			// with its contents.
			Files.delete(file);
			answer(exchange, 200, ("{\"metadata\": {\".tag\": \"file\", \"name\": \"" + file.getFileName() + "\"}}").getBytes(StandardCharsets.UTF_8));
		}
		else
			answer(exchange, 400, "Unknown endpoint".getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", body.length > 0 && body[0] == '{' ? "application/json" : "application/octet-stream");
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
