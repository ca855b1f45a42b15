package TelveTra;

/**
 * The settings every provider request takes alike: the time-out, the proxy and the firewall,
 * and the server certificate to trust.
 */
final class CommonSettingsHelper
{
	/**
	 * The setting names both apply methods copy; a name added here is taken from connections and
	 * inputs alike.
	 */
	static final String[] NAMES = { "Timeout", "ProxyServer", "ProxyPort", "ProxyUser", "ProxyPassword", "ProxyAuthScheme", "FirewallType", "FirewallServer",
		"FirewallPort", "FirewallUser", "FirewallPassword", "SSLServerCert" };

	private CommonSettingsHelper()
	{
	}

	/** Sets a setting that the settings do not hold to a value that is not empty. */
	static void setIfEmpty(TelveTra.Record settings, String name, String value)
	{
		// A value already present wins, and an empty value never sets anything.
		if (StringUtils2.isEmpty(settings.get(name)) && !StringUtils2.isEmpty(value))
			settings.set(name, value);
	}

	/** Copies each common setting of the connection that the options do not hold. */
	public static void applyConnection(ConnectionMetadata connection, TelveTra.Record options)
	{
		// Options set explicitly are kept; the connection only fills the gaps.
		for (String name : NAMES)
			setIfEmpty(options, name, connection.getProperty(name));
	}

	/**
	 * A client that trusts the server certificate SSLServerCert names: "*" any certificate, a
	 * file the certificates it holds (PEM or DER); the system's trusted ones where it is empty.
	 */
	public static java.net.http.HttpClient newHttpClient(String serverCert)
	{
		// Empty means the default client, which trusts the platform's certificates.
		if (StringUtils2.isEmpty(serverCert))
			return java.net.http.HttpClient.newHttpClient();
		try
		{
			javax.net.ssl.TrustManager[] trust;
			if (serverCert.trim().equals("*"))
			{
				// an extended manager, so that no host name check is added either
				trust = new javax.net.ssl.TrustManager[] { new javax.net.ssl.X509ExtendedTrustManager()
				{
					public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String type)
					{
					}

					public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String type)
					{
					}

					public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String type, java.net.Socket socket)
					{
					}

					public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String type, java.net.Socket socket)
					{
					}

					public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String type, javax.net.ssl.SSLEngine engine)
					{
					}

					public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String type, javax.net.ssl.SSLEngine engine)
					{
					}

					public java.security.cert.X509Certificate[] getAcceptedIssuers()
					{
						return new java.security.cert.X509Certificate[0];
					}
				} };
			}
			else
			{
				java.security.KeyStore store = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
				// Loading with null makes an empty store; entries can't be added before a load.
				store.load(null, null);
				try (java.io.InputStream in = new java.io.FileInputStream(serverCert))
				{
					// Each certificate in the file gets its own alias, server0, server1 and so on,
					// so a file holding a chain or several certificates is taken whole.
					int n = 0;
					for (java.security.cert.Certificate certificate : java.security.cert.CertificateFactory.getInstance("X.509").generateCertificates(in))
						store.setCertificateEntry("server" + n++, certificate);
				}
				javax.net.ssl.TrustManagerFactory factory = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
				factory.init(store);
				// Only the certificates of the file are trusted; the system's trusted ones are not
				// added.
				trust = factory.getTrustManagers();
			}
			javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
			// No client key is offered, and the platform's default random source is used.
			context.init(null, trust, null);
			return java.net.http.HttpClient.newBuilder().sslContext(context).build();
		}
		catch (java.io.IOException | java.security.GeneralSecurityException e)
		{
			// A missing or unparsable file is reported as a bad setting value, naming the setting.
			throw new IllegalArgumentException("The SSLServerCert '" + serverCert + "' can't be used: " + e.getMessage(), e);
		}
	}

	/** Copies each common setting the operation's input gives that the settings do not hold. */
	public static void applyInput(InputConfig config, TelveTra.Record settings)
	{
		// As with the connection, settings already held are kept.
		for (String name : NAMES)
			setIfEmpty(settings, name, config.getInput(name));
	}
}
