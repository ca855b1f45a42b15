package TelveTra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Signs in to SharePoint Online with a user and password (claims sign-in): it asks the security
 * token service (the stsurl input, Microsoft's by default) for a token that applies to the site,
 * posts the token to the site's sign-in page, and keeps the rtFa and FedAuth cookies the site
 * sets, with the minute (since the epoch) at which the token runs out.
 */
class AuthCookieFetcher
{
	private static final String DEFAULT_STS_URL = "https://login.microsoftonline.com/extSTS.srf";

	private static final String SIGN_IN_PATH = "/_forms/default.aspx?wa=wsignin1.0";

	/** The cookies to send with later requests, as "rtFa=...; FedAuth=...". */
	public String cookies;

	/** When the token runs out, in minutes since the epoch, as text. */
	public String expires;

	/**
	 * Each input (siteurl, stsurl, user, password, timeout in seconds) is taken from record where
	 * it is set there, else from the operation's input.
	 */
	public void fetch(InputConfig config, TelveTra.Record record) throws CastException
	{
		// A record value takes priority only when it is non-empty; an empty one falls back to the
		// input.
		String siteUrl = valueOf(config, record, "siteurl");
		String user = valueOf(config, record, "user");
		String password = valueOf(config, record, "password");
		if (StringUtils2.isBlank(siteUrl) || StringUtils2.isBlank(user))
		{
			throw new CastException("SharePoint", "The siteurl and user inputs are required to fetch the authentication cookies.");
		}
		String stsUrl = StringUtils2.defaultIfEmpty(valueOf(config, record, "stsurl"), DEFAULT_STS_URL);
		// Seconds become milliseconds for both the connect and read timeouts, so the default 60
		// gives 60000.
		int timeout = StringUtils2.toInt(valueOf(config, record, "timeout"), 60) * 1000;

		// A missing password is sent as empty, and the token service decides.
		String response = post(stsUrl, tokenRequest(stsUrl, siteUrl, user, password == null ? "" : password), "application/soap+xml; charset=utf-8", timeout,
			null);
		// The token comes back XML-escaped inside the response and is unescaped before it is
		// posted to the site.
		String token = find(response, "BinarySecurityToken");
		if (StringUtils2.isEmpty(token))
		{
			// The fault reason is looked for in a text element of either case.
			String reason = StringUtils2.defaultIfEmpty(find(response, "text"), find(response, "Text"));
			throw new CastException("SharePoint", "The security token service refused the sign-in: "
				+ StringUtils2.defaultIfEmpty(reason, "no token was returned."));
		}
		String expiry = StringUtils2.defaultIfEmpty(find(response, "Expires"), "");
		try
		{
			// Gives minutes since the epoch: epoch second 1800000000 gives 30000000. A missing
			// Expires element also fails here.
			expires = String.valueOf(Instant.parse(expiry.trim()).getEpochSecond() / 60L);
		}
		catch (DateTimeParseException e)
		{
			throw new CastException("SharePoint", "The security token has no valid expiry: " + expiry + ".", e);
		}

		URI site = URI.create(siteUrl.trim());
		// Only the scheme and authority are kept, so a site path such as /sites/team is dropped
		// and the host's sign-in page is used.
		String root = site.getScheme() + "://" + site.getRawAuthority();
		StringBuilder jar = new StringBuilder();
		post(root + SIGN_IN_PATH, StringUtils.unescapeXml(token), "application/x-www-form-urlencoded", timeout, jar);
		// Only FedAuth is required; rtFa is kept when set but is not checked.
		if (jar.indexOf("FedAuth=") < 0)
		{
			throw new CastException("SharePoint", "The site " + root + " set no FedAuth cookie for the security token.");
		}
		cookies = jar.toString();
	}

	private static String valueOf(InputConfig config, TelveTra.Record record, String name)
	{
		String value = record == null ? null : record.get(name);
		return StringUtils2.isEmpty(value) ? config.getInput(name) : value;
	}

	/** The WS-Trust request for a SAML token that applies to the site, with the user's name and password. */
	private static String tokenRequest(String stsUrl, String siteUrl, String user, String password)
	{
		return "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\""
			+ " xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
			+ "<s:Header>"
			+ "<a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</a:Action>"
			+ "<a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>"
			+ "<a:To s:mustUnderstand=\"1\">" + escapeXml(stsUrl) + "</a:To>"
			+ "<o:Security s:mustUnderstand=\"1\" xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
			+ "<o:UsernameToken><o:Username>" + escapeXml(user) + "</o:Username><o:Password>" + escapeXml(password) + "</o:Password></o:UsernameToken>"
			+ "</o:Security>"
			+ "</s:Header>"
			+ "<s:Body>"
			+ "<t:RequestSecurityToken xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">"
			+ "<wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\"><a:EndpointReference><a:Address>" + escapeXml(siteUrl)
			+ "</a:Address></a:EndpointReference></wsp:AppliesTo>"
			+ "<t:KeyType>http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey</t:KeyType>"
			+ "<t:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</t:RequestType>"
			+ "<t:TokenType>urn:oasis:names:tc:SAML:1.0:assertion</t:TokenType>"
			+ "</t:RequestSecurityToken>"
			+ "</s:Body>"
			+ "</s:Envelope>";
	}

	/**
	 * Posts body to url and gives the response text; redirects are not followed. When jar is
	 * given, the name=value of each cookie the response sets is appended to it.
	 */
	private static String post(String url, String body, String contentType, int timeout, StringBuilder jar) throws CastException
	{
		HttpURLConnection http = null;
		try
		{
			http = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are not followed, so the cookies read are the ones set by this response
			// itself.
			http.setInstanceFollowRedirects(false);
			http.setConnectTimeout(timeout);
			http.setReadTimeout(timeout);
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = http.getOutputStream())
			{
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			int status = http.getResponseCode();
			// getInputStream throws for statuses of 400 and up, so the error stream is read
			// instead; it may be null.
			InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
			String text = in == null ? "" : readAll(in);
			// A token service reports a refused sign-in as a SOAP fault with status 500: its text
			// is read by the caller.
			if (status >= 400 && jar != null)
			{
				throw new CastException("SharePoint", "Sign-in to " + url + " failed with HTTP " + status + ".");
			}
			if (jar != null)
			{
				// Header names ignore case.
				for (Map.Entry<String, List<String>> header : http.getHeaderFields().entrySet())
				{
					// This also skips the status line, whose key is null.
					if (!"Set-Cookie".equalsIgnoreCase(header.getKey()))
						continue;
					for (String setCookie : header.getValue())
					{
						// Only the name=value before the first ';' is kept. Attributes such as
						// Path are dropped, and a pair with no name is skipped.
						String pair = setCookie.split(";", 2)[0].trim();
						if (pair.indexOf('=') > 0)
							jar.append(jar.length() == 0 ? "" : "; ").append(pair);
					}
				}
			}
			return text;
		}
		catch (IOException | IllegalArgumentException e)
		{
			// Malformed URLs and I/O failures both reach the caller as CastException.
			throw new CastException("SharePoint", "The request to " + url + " failed: " + e.getMessage(), e);
		}
		finally
		{
			// Released on every path, including failures.
			if (http != null)
				http.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException
	{
		try (InputStream stream = in)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			stream.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}

	/** The text of the first element with that local name, whatever its prefix; null when there is none. */
	private static String find(String xml, String localName)
	{
		// The name goes into the pattern unescaped. Only text up to the first '<' matches, so an
		// element holding child elements or CDATA does not match; "<wsse:Expires>x</" gives x.
		Matcher m = Pattern.compile("<(?:[\\w.-]+:)?" + localName + "(?:\\s[^>]*)?>([^<]*)</").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	private static String escapeXml(String text)
	{
		// Values go only into element text, where apostrophes need no escaping.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
