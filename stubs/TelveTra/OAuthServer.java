// Stand-in for an OAuth 2.0 authorization server's token endpoint (RFC 6749), which utiladoCloudOAuth posts grants to.
package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Listens on 127.0.0.1 at an ephemeral port. POST /token takes a form for one client (its id
 * and secret in the form or as Basic credentials): grant authorization_code with a code it was
 * given (each code once), or refresh_token with a refresh token it issued, answers with a new
 * access token, a refresh token and expires_in 3600; other codes and tokens get 400
 * invalid_grant, another client 401 invalid_client.
 */
public class OAuthServer implements AutoCloseable
{
	private final HttpServer server;

	private final String clientId;

	private final String clientSecret;

	private final Set<String> codes = ConcurrentHashMap.newKeySet();

	private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();

	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

	public OAuthServer(String clientId, String clientSecret) throws IOException
	{
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/token", this::token);
		server.start();
	}

	/** The page the user would authorize the client at (the stand-in serves no page there). */
	public String getAuthorizationUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/authorize";
	}

	public String getTokenUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/token";
	}

	/** A code the user's authorization gave, which the token endpoint exchanges once. */
	public void addCode(String code)
	{
		codes.add(code);
	}

	/** Whether the server issued this access token. */
	public boolean isIssued(String accessToken)
	{
		return accessTokens.contains(accessToken);
	}

	private void token(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = new HashMap<String, String>();
		try (InputStream in = exchange.getRequestBody())
		{
			for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String basic = exchange.getRequestHeaders().getFirst("Authorization");
		// Unlike OAuth 2.0, the id and secret in Basic credentials are not form-decoded before
		// comparison, so ones with reserved characters match differently than on a real server.
		String credentials = basic != null && basic.startsWith("Basic ")
			? new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8)
			: form.get("client_id") + ":" + form.get("client_secret");
		if (!exchange.getRequestMethod().equals("POST"))
			answer(exchange, 405, "{\"error\":\"invalid_request\",\"error_description\":\"The token endpoint takes POST.\"}");
		else if (!credentials.equals(clientId + ":" + clientSecret))
			answer(exchange, 401, "{\"error\":\"invalid_client\",\"error_description\":\"The client is not known.\"}");
		else if ("authorization_code".equals(form.get("grant_type")))
			issue(exchange, form.get("code") != null && codes.remove(form.get("code")), "The code is not known or was used.");
		else if ("refresh_token".equals(form.get("grant_type")))
			issue(exchange, form.get("refresh_token") != null && refreshTokens.remove(form.get("refresh_token")), "The refresh token is not known.");
		else
			answer(exchange, 400, "{\"error\":\"unsupported_grant_type\"}");
	}

	private void issue(HttpExchange exchange, boolean granted, String refusal) throws IOException
	{
		if (!granted)
		{
			answer(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"" + refusal + "\"}");
			return;
		}
		String access = UUID.randomUUID().toString();
		String refresh = UUID.randomUUID().toString();
		accessTokens.add(access);
		refreshTokens.add(refresh);
		answer(exchange, 200, "{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":\"" + refresh + "\"}");
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException
	{
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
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
