/*
 * Builds a semicolon-separated key=value connection string by merging caller-supplied properties
 * over a fixed table of defaults. The single static method fills a Hashtable with lowercased
 * default keys and parses the input through PathResolver.parseProperties. It then lowercases each
 * parsed key and lets the parsed entry overwrite the default, and emits every entry whose value is
 * non-empty. No state is kept between calls; each call builds its own tables.
 */
package TelveTra;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionStringBuilder {
	/**
	 * Returns the merged string. An input that parses to no entries yields only the defaults with
	 * non-empty values, such as charset=UTF-8 and timeout=60. Any Exception from parsing
	 * propagates to the caller.
	 */
	public static String buildConnectionString(String str) throws Exception {
		StringBuilder strb = new StringBuilder();
		// Raw Hashtable keyed by lowercased property name, so overrides ignore the caller's letter
		// case. Hashtable enumeration order is unspecified, so the pairs in the result do not
		// follow the order of these put calls.
		Hashtable props = new Hashtable();
		// Entries with an empty default act only as placeholders: they are skipped on output
		// unless the caller supplies a non-empty value.
		props.put("AccessKey".toLowerCase(), "");
		props.put("AggregateFiles".toLowerCase(), "False");
		props.put("ApiKey".toLowerCase(), "");
		props.put("AuthKey".toLowerCase(), "");
		props.put("AuthScheme".toLowerCase(), "");
		props.put("AuthToken".toLowerCase(), "");
		props.put("AutoCache".toLowerCase(), "false");
		props.put("AWSAccessKey".toLowerCase(), "");
		props.put("AWSCredentialsFile".toLowerCase(), "");
		props.put("AWSCredentialsFileProfile".toLowerCase(), "default");
		props.put("AWSExternalId".toLowerCase(), "");
		props.put("AWSPrincipalARN".toLowerCase(), "");
		props.put("AWSRegion".toLowerCase(), "NORTHERNVIRGINIA");
		props.put("AWSRoleARN".toLowerCase(), "");
		props.put("AWSSecretKey".toLowerCase(), "");
		props.put("AWSSessionToken".toLowerCase(), "");
		props.put("AzureAccessKey".toLowerCase(), "");
		props.put("AzureEnvironment".toLowerCase(), "GLOBAL");
		props.put("AzureSharedAccessSignature".toLowerCase(), "");
		props.put("AzureStorageAccount".toLowerCase(), "");
		props.put("AzureTenant".toLowerCase(), "");
		// Numeric defaults are stored as strings like every other value, since the loops below
		// cast each value to String.
		props.put("BatchSize".toLowerCase(), "0");
		props.put("BrowsableSchemas".toLowerCase(), "");
		props.put("CacheConnection".toLowerCase(), "");
		props.put("CacheDriver".toLowerCase(), "");
		// Path defaults keep the literal %APPDATA% token and backslashes; nothing here expands
		// them, so they are passed through as plain text.
		props.put("CacheLocation".toLowerCase(), "%APPDATA%\\Acmesoft\\Parquet Data Provider");
		props.put("CacheMetadata".toLowerCase(), "false");
		props.put("CacheTolerance".toLowerCase(), "600");
		props.put("CallbackURL".toLowerCase(), "");
		props.put("Charset".toLowerCase(), "UTF-8");
		props.put("ClientCulture".toLowerCase(), "");
		props.put("Compression".toLowerCase(), "Uncompressed");
		props.put("ConnectionLifeTime".toLowerCase(), "0");
		props.put("ConnectionType".toLowerCase(), "Auto");
		props.put("ConnectOnOpen".toLowerCase(), "false");
		props.put("CredentialsLocation".toLowerCase(), "%APPDATA%\\Acmesoft\\Parquet Data Provider\\CredentialsFile.txt");
		props.put("Culture".toLowerCase(), "");
		props.put("DataModel".toLowerCase(), "Document");
		props.put("DeleteDownloadedFiles".toLowerCase(), "True");
		// A -1 default, here and for MaxLogFileCount and MaxRows, is a non-empty string, so it
		// appears in the output unless the caller overrides it.
		props.put("DirectoryRetrievalDepth".toLowerCase(), "-1");
		props.put("EnableDictionary".toLowerCase(), "True");
		props.put("ExcludeFiles".toLowerCase(), "");
		props.put("FirewallPassword".toLowerCase(), "");
		props.put("FirewallPort".toLowerCase(), "0");
		props.put("FirewallServer".toLowerCase(), "");
		props.put("FirewallType".toLowerCase(), "NONE");
		props.put("FirewallUser".toLowerCase(), "");
		props.put("FlattenArrays".toLowerCase(), "");
		props.put("FlattenObjects".toLowerCase(), "true");
		props.put("FolderId".toLowerCase(), "");
		props.put("IncludeDropboxTeamResources".toLowerCase(), "False");
		props.put("IncludeFiles".toLowerCase(), "parquet");
		props.put("IncludeItemsFromAllDrives".toLowerCase(), "False");
		props.put("IncludeSubdirectories".toLowerCase(), "false");
		props.put("InitiateOAuth".toLowerCase(), "OFF");
		props.put("InsertMode".toLowerCase(), "create");
		props.put("KerberosKDC".toLowerCase(), "");
		props.put("KerberosKeytabFile".toLowerCase(), "");
		props.put("KerberosRealm".toLowerCase(), "");
		props.put("KerberosServiceKDC".toLowerCase(), "");
		props.put("KerberosServiceRealm".toLowerCase(), "");
		props.put("KerberosSPN".toLowerCase(), "");
		props.put("KerberosTicketCache".toLowerCase(), "");
		props.put("Location".toLowerCase(), "%APPDATA%\\Acmesoft\\Parquet Data Provider\\Schema");
		props.put("Logfile".toLowerCase(), "");
		props.put("LogModules".toLowerCase(), "");
		props.put("MaxLogFileCount".toLowerCase(), "-1");
		props.put("MaxLogFileSize".toLowerCase(), "100MB");
		props.put("MaxRows".toLowerCase(), "-1");
		props.put("MetadataDiscoveryURI".toLowerCase(), "");
		props.put("MFASerialNumber".toLowerCase(), "");
		props.put("MFAToken".toLowerCase(), "");
		props.put("OAuthAccessToken".toLowerCase(), "");
		props.put("OAuthAccessTokenSecret".toLowerCase(), "");
		props.put("OAuthAccessTokenURL".toLowerCase(), "");
		props.put("OAuthAuthorizationURL".toLowerCase(), "");
		props.put("OAuthClientId".toLowerCase(), "");
		props.put("OAuthClientSecret".toLowerCase(), "");
		props.put("OAuthExpiresIn".toLowerCase(), "");
		props.put("OAuthGrantType".toLowerCase(), "CODE");
		props.put("OAuthIncludeCallbackURL".toLowerCase(), "true");
		props.put("OAuthJWTCert".toLowerCase(), "");
		props.put("OAuthJWTCertPassword".toLowerCase(), "");
		props.put("OAuthJWTCertSubject".toLowerCase(), "*");
		props.put("OAuthJWTCertType".toLowerCase(), "USER");
		props.put("OAuthParams".toLowerCase(), "");
		props.put("OAuthPasswordGrantMode".toLowerCase(), "Post");
		props.put("OAuthRefreshToken".toLowerCase(), "");
		props.put("OAuthRefreshTokenURL".toLowerCase(), "");
		props.put("OAuthRequestTokenURL".toLowerCase(), "");
		props.put("OAuthSettingsLocation".toLowerCase(), "%APPDATA%\\Acmesoft\\Parquet Data Provider\\OAuthSettings.txt");
		props.put("OAuthTokenTimestamp".toLowerCase(), "");
		props.put("OAuthVerifier".toLowerCase(), "");
		props.put("OAuthVersion".toLowerCase(), "2.0");
		props.put("Offline".toLowerCase(), "false");
		props.put("OracleNamespace".toLowerCase(), "");
		props.put("Other".toLowerCase(), "");
		props.put("PageSize".toLowerCase(), "");
		props.put("Password".toLowerCase(), "");
		props.put("PathSeparator".toLowerCase(), "_");
		props.put("PoolIdleTimeout".toLowerCase(), "60");
		props.put("PoolMaxSize".toLowerCase(), "100");
		props.put("PoolMinSize".toLowerCase(), "1");
		props.put("PoolWaitTime".toLowerCase(), "60");
		props.put("ProjectId".toLowerCase(), "");
		props.put("ProxyAuthScheme".toLowerCase(), "BASIC");
		props.put("ProxyAutoDetect".toLowerCase(), "False");
		props.put("ProxyExceptions".toLowerCase(), "");
		props.put("ProxyPassword".toLowerCase(), "");
		props.put("ProxyPort".toLowerCase(), "80");
		props.put("ProxyServer".toLowerCase(), "");
		props.put("ProxySSLType".toLowerCase(), "AUTO");
		props.put("ProxyUser".toLowerCase(), "");
		props.put("PseudoColumns".toLowerCase(), "");
		props.put("Readonly".toLowerCase(), "false");
		props.put("Region".toLowerCase(), "");
		props.put("RTK".toLowerCase(), "");
		props.put("Scope".toLowerCase(), "");
		props.put("SecretKey".toLowerCase(), "");
		props.put("ServerSideEncryption".toLowerCase(), "OFF");
		props.put("SharePointEdition".toLowerCase(), "SharePointOnline");
		props.put("SSHAuthMode".toLowerCase(), "Password");
		props.put("SSHClientCert".toLowerCase(), "");
		props.put("SSHClientCertPassword".toLowerCase(), "");
		props.put("SSHClientCertSubject".toLowerCase(), "*");
		props.put("SSHClientCertType".toLowerCase(), "PEMKEY_FILE");
		props.put("SSHPassword".toLowerCase(), "");
		props.put("SSHUser".toLowerCase(), "");
		props.put("SSLClientCert".toLowerCase(), "");
		props.put("SSLClientCertPassword".toLowerCase(), "");
		props.put("SSLClientCertSubject".toLowerCase(), "*");
		props.put("SSLClientCertType".toLowerCase(), "USER");
		props.put("SSLMode".toLowerCase(), "AUTOMATIC");
		props.put("SSLServerCert".toLowerCase(), "");
		props.put("SSOExchangeUrl".toLowerCase(), "");
		props.put("SSOLoginURL".toLowerCase(), "");
		props.put("SSOProperties".toLowerCase(), "");
		props.put("StorageBaseURL".toLowerCase(), "");
		props.put("Tables".toLowerCase(), "");
		props.put("TemporaryLocalFolder".toLowerCase(), "");
		props.put("TemporaryTokenDuration".toLowerCase(), "3600");
		props.put("Timeout".toLowerCase(), "60");
		props.put("URI".toLowerCase(), "");
		props.put("UseConnectionPooling".toLowerCase(), "False");
		props.put("UseLakeFormation".toLowerCase(), "false");
		props.put("User".toLowerCase(), "");
		props.put("UserDefinedViews".toLowerCase(), "");
		props.put("UseVirtualHosting".toLowerCase(), "true");
		props.put("Verbosity".toLowerCase(), "1");
		props.put("Views".toLowerCase(), "");

		// Caller values win: each parsed key is lowercased and replaces the default of the same
		// name, so Timeout=30 in the input turns the timeout entry from 60 into 30. A key missing
		// from the default table is added as a new entry.
		Hashtable map = PathResolver.parseProperties(str);
		Enumeration k = map.keys();
		while (k.hasMoreElements()) {
			String key = (String)k.nextElement();
			String value = (String)map.get(key);
			// Hashtable rejects null, so a parsed null value throws NullPointerException here
			// instead of being skipped later. A parsed empty value replaces the default and so
			// suppresses that key in the output.
			props.put(key.toLowerCase(), value);
		}

		Enumeration keys = props.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String value = (String)props.get(key);
			// Drops the empty placeholders and any default the caller blanked out.
			if (null != value && 0 != value.length()) {
				// The separator goes before every pair except the first, so the result has no
				// leading or trailing semicolon; two surviving pairs give timeout=30;charset=UTF-8
				// or the reverse order.
				if (strb.length() > 0) {
					strb.append(";");
				}
				// Keys come out lowercased and values are appended unescaped, so a value
				// containing ; or = is written as-is.
				strb.append(key).append("=").append(value);
			}
		}
		return strb.toString();
	}
}
