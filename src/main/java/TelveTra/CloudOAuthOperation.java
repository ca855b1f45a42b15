/*
 * Runs one OAuth 2.0 step for a script. execute checks for a connection, loads the connection's
 * OAuth settings into a Record and rejects OAuth 1, then dispatches on the Operation input.
 * authorizationUrl only builds a query string and emits it. accessToken builds a form, posts it
 * with the JDK HttpClient, parses the answer as form-encoded or JSON, and emits one row. The small
 * JSON reader at the end passes a one-element int array between its helpers as a shared cursor
 * that each helper moves forward.
 */
package TelveTra;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * utiladoCloudOAuth, called by GetOAuthAuthorizationURL, GetOAuthAccessToken and
 * RefreshOAuthAccessToken (OAuth 2.0, RFC 6749). Its input is the script's default item: the
 * caller's inputs, "Operation", "response_type", "grant_type" and "authmode" as the script sets
 * them, and the "OAuthParam:name" attributes, each sent as one more request parameter. The
 * client and the server's URLs come from the connection (OAuthClientId, OAuthClientSecret,
 * OAuthAuthorizationURL, OAuthAccessTokenURL, OAuthRefreshTokenURL, CallbackURL, Scope, ...).
 * GetOAuthAuthorizationURL emits the URL to send the user to; GetOAuthAccessToken posts a grant
 * (CODE with the Verifier, PASSWORD with User and Password, CLIENT, REFRESH with the
 * OAuthRefreshToken) to the token URL and emits the tokens the server answers with.
 */
class CloudOAuthOperation implements Operation
{
	@Override
	public void execute(InputConfig config) throws ProcessingException
	{
		// Without a connection there are no client id, URLs or properties to read, so the call
		// fails at once.
		ConnectionHolder connection = (ConnectionHolder) config.getAttribute("connection");
		if (connection == null)
			throw new ProcessingException("utiladoCloudOAuth", "The OAuth procedures need a connection.");
		TelveTra.Record settings = new TelveTra.Record();
		applyOAuthSettings(settings, connection);
		// applyOAuthSettings leaves version non-empty, so startsWith is safe here; a value such as
		// "1.0a" is refused.
		if (settings.get("version").startsWith("1"))
			throw new ProcessingException("utiladoCloudOAuth", "OAuthVersion " + settings.get("version") + " is not supported; the OAuth procedures use OAuth 2.0.");
		// An empty Operation input means GetOAuthAccessToken; names compare ignoring case.
		String operation = StringUtils2.defaultIfEmpty(config.getInput("Operation"), "GetOAuthAccessToken");
		if (operation.equalsIgnoreCase("GetOAuthAuthorizationURL"))
			authorizationUrl(config, settings, connection);
		else if (operation.equalsIgnoreCase("GetOAuthAccessToken"))
			accessToken(config, settings, connection);
		else
			throw new ProcessingException("utiladoCloudOAuth", "The OAuth operation '" + operation + "' is not one of GetOAuthAuthorizationURL, GetOAuthAccessToken.");
	}

	/**
	 * The OAuth settings of the connection (ConnectionSettings.applyOAuthSettings), with OAuth 2.0
	 * where the connection names no version or "disabled".
	 */
	private static void applyOAuthSettings(TelveTra.Record settings, ConnectionHolder connection) throws ProcessingException
	{
		ConnectionSettings.applyOAuthSettings(settings, connection);
		// An absent version and the value "disabled" both become "2.0", so execute never sees an
		// empty version.
		if (StringUtils2.isEmpty(settings.get("version")) || settings.get("version").equalsIgnoreCase("disabled"))
			settings.set("version", "2.0");
	}

	/** The input of that name, else the connection property, else null. */
	private static String setting(InputConfig config, String input, ConnectionHolder connection, String property)
	{
		String value = config.getInput(input);
		// The input wins when non-empty. An empty property is turned into null, which encode then
		// leaves out of the request.
		return StringUtils2.isEmpty(value) ? StringUtils2.defaultIfEmpty(connection.getProperty(property), null) : value;
	}

	/** The "OAuthParam:name" attributes of the input, by name. */
	private static Map<String, String> oauthParams(InputConfig config)
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		TelveTra.Record input = config.getRecord();
		// The prefix is compared ignoring case over its 11 characters. For example,
		// "oauthparam:access_type" with "offline" becomes access_type=offline; attributes with
		// empty values are skipped.
		for (String name : input.getColumns())
			if (name.regionMatches(true, 0, "OAuthParam:", 0, 11) && !StringUtils2.isEmpty(input.get(name)))
				params.put(name.substring(11), input.get(name));
		return params;
	}

	/** The connection's OAuthParams, "name=value,name=value". */
	private static void connectionParams(Map<String, String> params, ConnectionHolder connection)
	{
		String text = connection.getProperty("OAuthParams");
		if (StringUtils2.isEmpty(text))
			return;
		for (String pair : text.split(","))
		{
			// eq > 0 skips pairs with no '=' or an empty name. Values cannot contain commas,
			// because the text is split on them first.
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
	}

	private static String required(String value, String name, String purpose) throws ProcessingException
	{
		// Null and empty both fail; the message names the setting and the step that needs it.
		if (StringUtils2.isEmpty(value))
			throw new ProcessingException("utiladoCloudOAuth", name + " must be set to " + purpose + ".");
		return value;
	}

	/** Whether the redirect URI goes with the requests (OAuthIncludeCallbackURL, true by default). */
	private static String callback(InputConfig config, ConnectionHolder connection)
	{
		// With OAuthIncludeCallbackURL false this gives null, and redirect_uri is then dropped by
		// encode.
		return connection.getBoolean("OAuthIncludeCallbackURL", true) ? setting(config, "CallbackURL", connection, "CallbackURL") : null;
	}

	private void authorizationUrl(InputConfig config, TelveTra.Record settings, ConnectionHolder connection) throws ProcessingException
	{
		String base = required(connection.getProperty("OAuthAuthorizationURL"), "OAuthAuthorizationURL", "get the authorization URL");
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Defaults to "code" and is lowercased, so "CODE" is sent as "code".
		params.put("response_type", StringUtils2.defaultIfEmpty(config.getInput("response_type"), "code").toLowerCase());
		params.put("client_id", required(settings.get("client_id"), "OAuthClientId", "get the authorization URL"));
		params.put("redirect_uri", callback(config, connection));
		params.put("scope", setting(config, "Scope", connection, "Scope"));
		params.put("state", config.getInput("State"));
		// Prompt is lowercased only when present; a null stays null and is omitted.
		params.put("prompt", config.getInput("Prompt") == null ? null : config.getInput("Prompt").toLowerCase());
		// putAll replaces a standard parameter of the same name but keeps its position, because
		// LinkedHashMap keeps insertion order on replacement.
		params.putAll(oauthParams(config));
		config.newRow();
		// A base that already has a query, such as ".../auth?tenant=x", is joined with '&';
		// otherwise with '?'.
		config.setValue("URL", base + (base.indexOf('?') < 0 ? "?" : "&") + encode(params));
		config.commit();
	}

	private void accessToken(InputConfig config, TelveTra.Record settings, ConnectionHolder connection) throws ProcessingException
	{
		// The grant comes from the first non-empty of: the grant_type input, the GrantType input,
		// the OAuthGrantType property, then CODE. It is uppercased, so "refresh" selects REFRESH.
		String grant = StringUtils2.defaultIfEmpty(config.getInput("grant_type"), StringUtils2.defaultIfEmpty(config.getInput("GrantType"), StringUtils2.defaultIfEmpty(connection.getProperty("OAuthGrantType"), "CODE"))).toUpperCase();
		// This may still be null. It is checked only after the switch, so an unknown grant is
		// reported first, and REFRESH can substitute its own URL.
		String url = connection.getProperty("OAuthAccessTokenURL");
		Map<String, String> form = new LinkedHashMap<String, String>();
		switch (grant)
		{
			case "CODE":
				form.put("grant_type", "authorization_code");
				// The code comes from the Verifier input or the OAuthVerifier property and must be
				// non-empty.
				form.put("code", required(setting(config, "Verifier", connection, "OAuthVerifier"), "Verifier", "exchange an authorization code"));
				form.put("redirect_uri", callback(config, connection));
				break;
			case "REFRESH":
				// The refresh URL falls back to the access token URL when unset.
				url = StringUtils2.defaultIfEmpty(connection.getProperty("OAuthRefreshTokenURL"), url);
				form.put("grant_type", "refresh_token");
				form.put("refresh_token", required(setting(config, "OAuthRefreshToken", connection, "OAuthRefreshToken"), "OAuthRefreshToken", "refresh the access token"));
				break;
			case "PASSWORD":
				form.put("grant_type", "password");
				form.put("username", required(connection.getProperty("User"), "User", "use the PASSWORD grant"));
				form.put("password", required(connection.getProperty("Password"), "Password", "use the PASSWORD grant"));
				break;
			case "CLIENT":
				form.put("grant_type", "client_credentials");
				break;
			default:
				throw new ProcessingException("utiladoCloudOAuth", "The grant type '" + grant + "' is not one of CODE, PASSWORD, CLIENT, REFRESH.");
		}
		// The result is ignored; the call is here only to throw when no URL is left.
		required(url, grant.equals("REFRESH") ? "OAuthRefreshTokenURL or OAuthAccessTokenURL" : "OAuthAccessTokenURL", "get an access token");
		// Scope is taken from the input only, not from the connection; an empty value is dropped.
		form.put("scope", config.getInput("Scope"));
		form.putAll(oauthParams(config));
		// This runs after oauthParams, so a name present in both takes the connection's
		// OAuthParams value. It can override the grant fields as well.
		connectionParams(form, connection);
		String clientId = required(settings.get("client_id"), "OAuthClientId", "get an access token");
		String secret = settings.get("client_secret");
		// In Basic mode the client id and secret travel in the Authorization header instead of the
		// form body.
		boolean basic = "Basic".equalsIgnoreCase(connection.getProperty("OAuthPasswordGrantMode"));
		if (!basic)
		{
			form.put("client_id", clientId);
			// A null secret is left out by encode, so a client without a secret sends only
			// client_id.
			form.put("client_secret", secret);
		}
		String body = encode(form);
		if (!StringUtils2.isEmpty(config.getInput("Post_Data")))
			body += (body.isEmpty() ? "" : "&") + config.getInput("Post_Data");
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
			.header("Content-Type", "application/x-www-form-urlencoded")
			.header("Accept", "application/json")
			.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
		// Defaults to 60 seconds. A value of 0 or less sets no request timeout.
		int timeout = connection.getInt("Timeout", 60);
		if (timeout > 0)
			request.timeout(Duration.ofSeconds(timeout));
		if (basic)
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((clientId + ":" + StringUtils2.defaultIfEmpty(secret, "")).getBytes(StandardCharsets.UTF_8)));
		HttpResponse<String> response;
		try
		{
			// A new HttpClient is built for each token request.
			response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			if (e instanceof InterruptedException)
				Thread.currentThread().interrupt();
			throw new ProcessingException("utiladoCloudOAuth", "The OAuth token request to " + url + " failed: " + ExceptionUtil.getMessage(e), e);
		}
		String type = response.headers().firstValue("Content-Type").orElse("");
		// Only a form-encoded Content-Type is decoded as form fields. Anything else goes to
		// readJson, which gives an empty map for a body that is not a JSON object.
		Map<String, String> answer = type.contains("x-www-form-urlencoded") ? decode(response.body()) : readJson(response.body());
		// A non-2xx status, or an error member even under 200, fails. The message uses the error
		// member when present, else the raw body.
		if (response.statusCode() / 100 != 2 || answer.containsKey("error"))
			throw new ProcessingException("utiladoCloudOAuth", "The OAuth server refused the request (HTTP " + response.statusCode() + "): "
				+ StringUtils2.defaultIfEmpty(answer.get("error"), response.body())
				+ (answer.get("error_description") == null ? "" : " - " + answer.get("error_description")));
		if (StringUtils2.isEmpty(answer.get("access_token")))
			throw new ProcessingException("utiladoCloudOAuth", "The OAuth server answered without an access token: " + response.body());
		config.newRow();
		// Members are removed as they are emitted, so the loop below writes each remaining member
		// once under its own name, for example token_type.
		config.setValue("OAuthAccessToken", answer.remove("access_token"));
		// When the server sends no new refresh token, the one sent with a REFRESH grant is emitted
		// again; for other grants this is null.
		config.setValue("OAuthRefreshToken", answer.containsKey("refresh_token") ? answer.remove("refresh_token") : form.get("refresh_token"));
		config.setValue("ExpiresIn", answer.remove("expires_in"));
		for (Map.Entry<String, String> other : answer.entrySet())
			config.setValue(other.getKey(), other.getValue());
		config.commit();
	}

	/** name=value&amp;... of the parameters that have a value, URL-encoded. */
	private static String encode(Map<String, String> params)
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> p : params.entrySet())
		{
			// Null and empty values are skipped, which is how optional parameters such as state or
			// scope vanish.
			if (StringUtils2.isEmpty(p.getValue()))
				continue;
			// URLEncoder encodes names and values as form data, so a space becomes '+'.
			sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getKey(), StandardCharsets.UTF_8))
				.append('=').append(URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	/** The fields of a form-encoded answer. */
	private static Map<String, String> decode(String text)
	{
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : text.split("&"))
		{
			int eq = pair.indexOf('=');
			// Pairs without '=' or with an empty name are skipped; a later duplicate name replaces
			// the earlier one.
			if (eq > 0)
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	/**
	 * The members of a JSON object answer, each as text (a nested object or array as its JSON
	 * text, null as null); an answer that is not a JSON object gives no members.
	 */
	static Map<String, String> readJson(String text)
	{
		Map<String, String> fields = new LinkedHashMap<String, String>();
		// This one-element array is the cursor that skip, jsonString and jsonValue read and
		// advance.
		int[] at = { skip(text, 0) };
		// Leading whitespace is allowed, but anything other than '{' after it yields no members.
		if (at[0] >= text.length() || text.charAt(at[0]) != '{')
			return fields;
		at[0] = skip(text, at[0] + 1);
		// Parsing continues while the next member starts with a quote. For {"a":1,"b":"x"} it
		// gives a="1" and b="x", then stops at '}'.
		while (at[0] < text.length() && text.charAt(at[0]) == '"')
		{
			String name = jsonString(text, at);
			at[0] = skip(text, at[0]);
			// A missing colon or the end of the text stops parsing and keeps the members read so
			// far.
			if (at[0] >= text.length() || text.charAt(at[0]) != ':')
				break;
			at[0] = skip(text, at[0] + 1);
			if (at[0] >= text.length())
				break;
			// A repeated name keeps the last value.
			fields.put(name, jsonValue(text, at));
			at[0] = skip(text, at[0]);
			// The comma is optional, so members separated only by whitespace are also read.
			if (at[0] < text.length() && text.charAt(at[0]) == ',')
				at[0] = skip(text, at[0] + 1);
		}
		return fields;
	}

	/** The objects of a JSON array (as readJson reads each), in order; null or empty text gives none. */
	static java.util.List<Map<String, String>> readJsonObjects(String array)
	{
		java.util.List<Map<String, String>> objects = new java.util.ArrayList<Map<String, String>>();
		String text = StringUtils2.defaultIfEmpty(array, "[]");
		// Scanning starts at index 1, so the '[' must be the first character. Null or empty input
		// becomes "[]" and gives an empty list.
		int[] at = { skip(text, 1) };
		while (at[0] < text.length() && text.charAt(at[0]) == '{')
		{
			// jsonValue returns the raw text of one object, from '{' to its matching '}', which
			// readJson then parses.
			objects.add(readJson(jsonValue(text, at)));
			at[0] = skip(text, at[0]);
			if (at[0] < text.length() && text.charAt(at[0]) == ',')
				at[0] = skip(text, at[0] + 1);
		}
		return objects;
	}

	private static int skip(String text, int i)
	{
		while (i < text.length() && Character.isWhitespace(text.charAt(i)))
			i++;
		return i;
	}

	/** The string that starts at at[0] (on its quote), unescaped; at[0] moves past it. */
	private static String jsonString(String text, int[] at)
	{
		StringBuilder sb = new StringBuilder();
		int i = at[0] + 1;
		while (i < text.length() && text.charAt(i) != '"')
		{
			char c = text.charAt(i++);
			// A backslash as the last character is kept literally.
			if (c != '\\' || i >= text.length())
			{
				sb.append(c);
				continue;
			}
			char e = text.charAt(i++);
			switch (e)
			{
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					sb.append((char) Integer.parseInt(text.substring(i, Math.min(i + 4, text.length())), 16));
					i += 4;
					break;
				// Covers \", \\ and \/, each giving the character itself.
				default: sb.append(e);
			}
		}
		// Moves past the closing quote. For unterminated text this points one past the end, which
		// callers' length checks treat as finished.
		at[0] = i + 1;
		return sb.toString();
	}

	/** The value that starts at at[0] as text; at[0] moves past it. */
	private static String jsonValue(String text, int[] at)
	{
		char c = text.charAt(at[0]);
		if (c == '"')
			return jsonString(text, at);
		int start = at[0];
		// depth counts open brackets inside the value, so for [1,2] the inner comma is ignored.
		// The value ends at a top-level ',' or at the '}' or ']' of the enclosing container.
		int depth = 0;
		boolean quoted = false;
		int i = start;
		for (; i < text.length(); i++)
		{
			char d = text.charAt(i);
			if (quoted)
			{
				// Inside a string, an escaped character is skipped, so \" does not end the string
				// and brackets in strings are not counted.
				if (d == '\\')
					i++;
				else if (d == '"')
					quoted = false;
			}
			else if (d == '"')
				quoted = true;
			else if (d == '{' || d == '[')
				depth++;
			else if (d == '}' || d == ']')
			{
				if (depth == 0)
					break;
				depth--;
			}
			else if (d == ',' && depth == 0)
				break;
		}
		at[0] = i;
		String value = text.substring(start, i).trim();
		// Numbers and booleans are kept as their text, for example 3600 as "3600". Only the
		// literal null becomes a Java null.
		return value.equals("null") ? null : value;
	}
}
