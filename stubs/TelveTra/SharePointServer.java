// Stand-in for SharePoint Online's sign-in: the security token service (extSTS.srf) and the site's sign-in page; and, given a folder, the site's document libraries (REST API: a folder's Files and Folders, a file's $value, Files/add, DELETE of a file) kept as the files of that folder.
package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Listens on 127.0.0.1 at an ephemeral port. POST /extSTS.srf with the one user and password it
 * knows gives a token that runs out after the configured minutes; other credentials give a SOAP
 * fault. POST /_forms/default.aspx?wa=wsignin1.0 with a token it gave sets rtFa and FedAuth.
 * Requests under /_api/web/ with a FedAuth cookie it set work on the files under the library
 * folder (a server-relative URL is a path under it); others get 403.
 */
public class SharePointServer implements AutoCloseable
{
	private final HttpServer server;

	private final String user;

	private final String password;

	private volatile int tokenMinutes = 60;

	private final Set<String> tokens = ConcurrentHashMap.newKeySet();

	private final AtomicInteger signIns = new AtomicInteger();

	private final Path library;

	public SharePointServer(String user, String password) throws IOException
	{
		this(user, password, null);
	}

	/** A server whose site keeps its document libraries in a folder. */
	public SharePointServer(String user, String password, Path library) throws IOException
	{
		this.user = user;
		this.password = password;
		this.library = library;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/extSTS.srf", this::issueToken);
		server.createContext("/_forms/default.aspx", this::signIn);
		if (library != null)
			server.createContext("/_api/web/", this::api);
		server.start();
	}

	/** The base URL, as http://127.0.0.1:port. */
	public String getUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void setTokenMinutes(int minutes)
	{
		tokenMinutes = minutes;
	}

	/** How many times cookies were set. */
	public int getSignInCount()
	{
		return signIns.get();
	}

	private void issueToken(HttpExchange exchange) throws IOException
	{
		String body = read(exchange);
		if (!user.equals(element(body, "Username")) || !password.equals(element(body, "Password")))
		{
			send(exchange, 500, "<S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\"><S:Body><S:Fault><S:Detail>"
				+ "<psf:error xmlns:psf=\"http://schemas.microsoft.com/Passport/SoapServices/SOAPFault\"><psf:internalerror>"
				+ "<psf:text>Invalid user name or password.</psf:text></psf:internalerror></psf:error></S:Detail></S:Fault></S:Body></S:Envelope>", null);
			return;
		}
		String token = "t=" + UUID.randomUUID() + "&amp;p=";
		// Only the Expires time depends on tokenMinutes; signIn accepts a stored token whatever
		// its age, whereas SharePoint's token service issues tokens that stop working once they
		// expire.
		tokens.add(token.replace("&amp;", "&"));
		Instant now = Instant.now();
		send(exchange, 200, "<S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\"><S:Body>"
			+ "<wst:RequestSecurityTokenResponse xmlns:wst=\"http://schemas.xmlsoap.org/ws/2005/02/trust\"><wst:Lifetime>"
			+ "<wsu:Created xmlns:wsu=\"u\">" + now + "</wsu:Created><wsu:Expires xmlns:wsu=\"u\">" + now.plusSeconds(tokenMinutes * 60L)
			+ "</wsu:Expires></wst:Lifetime><wst:RequestedSecurityToken>"
			+ "<wsse:BinarySecurityToken Id=\"Compact0\" xmlns:wsse=\"s\">" + token + "</wsse:BinarySecurityToken>"
			+ "</wst:RequestedSecurityToken></wst:RequestSecurityTokenResponse></S:Body></S:Envelope>", null);
	}

	private void signIn(HttpExchange exchange) throws IOException
	{
		String token = read(exchange);
		if (!tokens.remove(token))
		{
			send(exchange, 403, "Forbidden", null);
			return;
		}
		signIns.incrementAndGet();
		send(exchange, 302, "", "rtFa=rt" + signIns.get() + "; path=/; secure; HttpOnly|FedAuth=fa" + signIns.get() + "; path=/; secure; HttpOnly");
	}

	private void api(HttpExchange exchange) throws IOException
	{
		byte[] body = exchange.getRequestBody().readAllBytes();
		String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
		Matcher fedAuth = Pattern.compile("FedAuth=fa(\\d+)").matcher(cookie);
		// Any cookie FedAuth=faN with N not above the sign-in count passes, so older cookies keep
		// working and nothing expires, whereas SharePoint's FedAuth cookies are signed and expire.
		if (!fedAuth.find() || Integer.parseInt(fedAuth.group(1)) > signIns.get())
		{
			send(exchange, 403, "{\"error\":{\"message\":\"Access denied.\"}}", null);
			return;
		}
		Matcher call = Pattern.compile("/_api/web/GetF(older|ile)ByServerRelativeUrl\\('(.*?)'\\)(/.*)?").matcher(exchange.getRequestURI().getPath());
		Path file = call.matches() ? library.resolve("." + call.group(2).replace("''", "'")).normalize() : null;
		String rest = call.matches() && call.group(3) != null ? call.group(3) : "";
		if (file == null || !file.startsWith(library) || (!Files.exists(file) && !rest.startsWith("/Files/add")))
			send(exchange, 404, "{\"error\":{\"message\":\"File Not Found.\"}}", null);
		else if (rest.equals("/Files") || rest.equals("/Folders"))
		{
			StringBuilder json = new StringBuilder();
			try (Stream<Path> children = Files.list(file))
			{
				for (Path child : (Iterable<Path>) children.sorted()::iterator)
				{
					if (Files.isDirectory(child) == rest.equals("/Folders"))
						json.append(json.length() == 0 ? "" : ",").append("{\"Name\":\"").append(child.getFileName()).append("\",\"ServerRelativeUrl\":\"/")
							.append(library.relativize(child).toString().replace('\\', '/')).append("\"}");
				}
			}
			send(exchange, 200, "{\"value\":[" + json + "]}", null);
		}
		else if (rest.equals("/$value"))
		{
			byte[] content = Files.readAllBytes(file);
			exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(content);
			}
		}
		else if (rest.startsWith("/Files/add(url='") && exchange.getRequestMethod().equals("POST"))
		{
			// No X-RequestDigest header is asked for, which SharePoint requires on REST writes
			// made with cookie sign-in, and the overwrite argument is ignored: an existing file is
			// always replaced.
			Path added = file.resolve(rest.substring(16, rest.indexOf("',")).replace("''", "'")).normalize();
			Files.write(added, body);
			send(exchange, 200, "{\"Name\":\"" + added.getFileName() + "\"}", null);
		}
		else if (rest.isEmpty() && exchange.getRequestMethod().equals("DELETE"))
		{
			Files.delete(file);
			send(exchange, 200, "", null);
		}
		else
			send(exchange, 400, "{\"error\":{\"message\":\"Unknown request.\"}}", null);
	}

	private static String element(String xml, String localName)
	{
		Matcher m = Pattern.compile("<(?:\\w+:)?" + localName + ">([^<]*)</").matcher(xml);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : null;
	}

	private static String read(HttpExchange exchange) throws IOException
	{
		try (InputStream in = exchange.getRequestBody())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void send(HttpExchange exchange, int status, String body, String cookies) throws IOException
	{
		if (cookies != null)
		{
			for (String cookie : cookies.split("\\|"))
				exchange.getResponseHeaders().add("Set-Cookie", cookie);
			exchange.getResponseHeaders().add("Location", "/");
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// Each response, JSON ones included, is labelled text/xml, while SharePoint's REST API
		// sends JSON as application/json.
		exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	@Override
	public void close()
	{
		server.stop(0);
	}
}
