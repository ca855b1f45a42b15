package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * The definitions of the connection properties: for each its name, type, default, category and
 * how sensitive its value is, in the order of the connection string's defaults
 * (ConnectionStringBuilder). A hidden property is not listed in sys_connection_props.
 */
final class PropertyHeaders
{
	/** Name|Type|Default|Category|Sensitivity (PASSWORD, SENSITIVE, USER or none)|hidden. */
	private static final String[] DEFINITIONS = {
		"AccessKey|string||Authentication|SENSITIVE|",
		"AggregateFiles|bool|False|Schema||",
		"ApiKey|string||Authentication|SENSITIVE|",
		"AuthKey|string||Authentication|SENSITIVE|",
		"AuthScheme|string||Authentication||",
		"AuthToken|string||Authentication|SENSITIVE|",
		"AutoCache|bool|false|Caching||",
		"AWSAccessKey|string||AWS Authentication|SENSITIVE|",
		"AWSCredentialsFile|string||AWS Authentication||",
		"AWSCredentialsFileProfile|string|default|AWS Authentication||",
		"AWSExternalId|string||AWS Authentication||",
		"AWSPrincipalARN|string||AWS Authentication||",
		"AWSRegion|string|NORTHERNVIRGINIA|AWS Authentication||",
		"AWSRoleARN|string||AWS Authentication||",
		"AWSSecretKey|string||AWS Authentication|SENSITIVE|",
		"AWSSessionToken|string||AWS Authentication|SENSITIVE|",
		"AzureAccessKey|string||Azure Authentication|SENSITIVE|",
		"AzureEnvironment|string|GLOBAL|Azure Authentication||",
		"AzureSharedAccessSignature|string||Azure Authentication|SENSITIVE|",
		"AzureStorageAccount|string||Azure Authentication||",
		"AzureTenant|string||Azure Authentication||",
		"BatchSize|int|0|Miscellaneous||",
		"BrowsableSchemas|string||Schema||",
		"CacheConnection|string||Caching||",
		"CacheDriver|string||Caching||",
		"CacheLocation|string|%APPDATA%\\Acmesoft\\Parquet Data Provider|Caching||",
		"CacheMetadata|bool|false|Caching||",
		"CacheTolerance|int|600|Caching||",
		"CallbackURL|string||Authentication||",
		"Charset|string|UTF-8|Miscellaneous||",
		"ClientCulture|string||Miscellaneous||",
		"Compression|string|Uncompressed|Miscellaneous||",
		"ConnectionLifeTime|int|0|Miscellaneous||",
		"ConnectionType|string|Auto|Connection||",
		"ConnectOnOpen|bool|false|Miscellaneous||",
		"CredentialsLocation|string|%APPDATA%\\Acmesoft\\Parquet Data Provider\\CredentialsFile.txt|Miscellaneous||",
		"Culture|string||Miscellaneous||",
		"DataModel|string|Document|Schema||",
		"DeleteDownloadedFiles|bool|True|Miscellaneous||",
		"DirectoryRetrievalDepth|int|-1|Schema||",
		"EnableDictionary|bool|True|Miscellaneous||",
		"ExcludeFiles|string||Schema||",
		"FirewallPassword|password||Firewall|PASSWORD|",
		"FirewallPort|int|0|Firewall||",
		"FirewallServer|string||Firewall||",
		"FirewallType|string|NONE|Firewall||",
		"FirewallUser|string||Firewall|USER|",
		"FlattenArrays|string||Schema||",
		"FlattenObjects|bool|true|Schema||",
		"FolderId|string||Connection||",
		"IncludeDropboxTeamResources|bool|False|Connection||",
		"IncludeFiles|string|parquet|Schema||",
		"IncludeItemsFromAllDrives|bool|False|Connection||",
		"IncludeSubdirectories|bool|false|Schema||",
		"InitiateOAuth|string|OFF|Authentication||",
		"InsertMode|string|create|Miscellaneous||",
		"KerberosKDC|string||Kerberos||",
		"KerberosKeytabFile|string||Kerberos||",
		"KerberosRealm|string||Kerberos||",
		"KerberosServiceKDC|string||Kerberos||",
		"KerberosServiceRealm|string||Kerberos||",
		"KerberosSPN|string||Kerberos||",
		"KerberosTicketCache|string||Kerberos||",
		"Location|string|%APPDATA%\\Acmesoft\\Parquet Data Provider\\Schema|Schema||",
		"Logfile|string||Logging||",
		"LogModules|string||Logging||",
		"MaxLogFileCount|int|-1|Logging||",
		"MaxLogFileSize|string|100MB|Logging||",
		"MaxRows|int|-1|Miscellaneous||",
		"MetadataDiscoveryURI|string||Schema||",
		"MFASerialNumber|string||AWS Authentication||",
		"MFAToken|string||AWS Authentication|SENSITIVE|",
		"OAuthAccessToken|string||OAuth|SENSITIVE|",
		"OAuthAccessTokenSecret|string||OAuth|SENSITIVE|",
		"OAuthAccessTokenURL|string||OAuth||",
		"OAuthAuthorizationURL|string||OAuth||",
		"OAuthClientId|string||OAuth||",
		"OAuthClientSecret|string||OAuth|SENSITIVE|",
		"OAuthExpiresIn|string||OAuth||",
		"OAuthGrantType|string|CODE|OAuth||",
		"OAuthIncludeCallbackURL|bool|true|OAuth||",
		"OAuthJWTCert|string||JWT OAuth||",
		"OAuthJWTCertPassword|password||JWT OAuth|PASSWORD|",
		"OAuthJWTCertSubject|string|*|JWT OAuth||",
		"OAuthJWTCertType|string|USER|JWT OAuth||",
		"OAuthParams|string||OAuth||",
		"OAuthPasswordGrantMode|string|Post|OAuth||",
		"OAuthRefreshToken|string||OAuth|SENSITIVE|",
		"OAuthRefreshTokenURL|string||OAuth||",
		"OAuthRequestTokenURL|string||OAuth||",
		"OAuthSettingsLocation|string|%APPDATA%\\Acmesoft\\Parquet Data Provider\\OAuthSettings.txt|OAuth||",
		"OAuthTokenTimestamp|string||OAuth||",
		"OAuthVerifier|string||OAuth|SENSITIVE|",
		"OAuthVersion|string|2.0|OAuth||",
		"Offline|bool|false|Miscellaneous||",
		"OracleNamespace|string||Connection||",
		"Other|string||Miscellaneous||",
		"PageSize|string||Miscellaneous||",
		"Password|password||Authentication|PASSWORD|",
		"PathSeparator|string|_|Schema||",
		"PoolIdleTimeout|int|60|Connection Pooling||",
		"PoolMaxSize|int|100|Connection Pooling||",
		"PoolMinSize|int|1|Connection Pooling||",
		"PoolWaitTime|int|60|Connection Pooling||",
		"ProjectId|string||Connection||",
		"ProxyAuthScheme|string|BASIC|Proxy||",
		"ProxyAutoDetect|bool|False|Proxy||",
		"ProxyExceptions|string||Proxy||",
		"ProxyPassword|password||Proxy|PASSWORD|",
		"ProxyPort|int|80|Proxy||",
		"ProxyServer|string||Proxy||",
		"ProxySSLType|string|AUTO|Proxy||",
		"ProxyUser|string||Proxy|USER|",
		"PseudoColumns|string||Miscellaneous||",
		"Readonly|bool|false|Miscellaneous||",
		"Region|string||Connection||",
		"RTK|string||Miscellaneous|SENSITIVE|hidden",
		"Scope|string||Authentication||",
		"SecretKey|string||Authentication|SENSITIVE|",
		"ServerSideEncryption|string|OFF|Connection||",
		"SharePointEdition|string|SharePointOnline|Connection||",
		"SSHAuthMode|string|Password|SSH||",
		"SSHClientCert|string||SSH||",
		"SSHClientCertPassword|password||SSH|PASSWORD|",
		"SSHClientCertSubject|string|*|SSH||",
		"SSHClientCertType|string|PEMKEY_FILE|SSH||",
		"SSHPassword|password||SSH|PASSWORD|",
		"SSHUser|string||SSH|USER|",
		"SSLClientCert|string||SSL||",
		"SSLClientCertPassword|password||SSL|PASSWORD|",
		"SSLClientCertSubject|string|*|SSL||",
		"SSLClientCertType|string|USER|SSL||",
		"SSLMode|string|AUTOMATIC|SSL||",
		"SSLServerCert|string||SSL||",
		"SSOExchangeUrl|string||SSO||",
		"SSOLoginURL|string||SSO||",
		"SSOProperties|string||SSO||",
		"StorageBaseURL|string||Connection||",
		"Tables|string||Schema||",
		"TemporaryLocalFolder|string||Connection||",
		"TemporaryTokenDuration|int|3600|Connection||",
		"Timeout|int|60|Miscellaneous||",
		"URI|string||Connection||",
		"UseConnectionPooling|bool|False|Miscellaneous||",
		"UseLakeFormation|bool|false|Authentication||",
		"User|string||Authentication|USER|",
		"UserDefinedViews|string||Miscellaneous||",
		"UseVirtualHosting|bool|true|Connection||",
		"Verbosity|int|1|Logging||",
		"Views|string||Schema||"	};

	/** The fields of each property, as PropertyReader gives them. */
	private static final List<String[]> HEADERS = new ArrayList<String[]>();

	static
	{
		List<String> categories = new ArrayList<String>();
		for (int i = 0; i < DEFINITIONS.length; i++)
		{
			String[] d = DEFINITIONS[i].split("\\|", -1);
			if (!categories.contains(d[3]))
			{
				categories.add(d[3]);
			}
			String[] h = new String[PropertyReader.FIELDS];
			h[0] = d[0];
			h[1] = d[0];
			h[2] = d[1];
			h[3] = d[2];
			h[4] = d[1].equals("bool") ? "true,false" : "";
			h[5] = "";
			h[6] = d[0].equals("URI") ? "true" : "false";
			h[7] = d[3];
			h[8] = d[5].equals("hidden") ? "false" : "true";
			h[9] = d[4];
			h[10] = String.valueOf(i);
			h[11] = String.valueOf(categories.indexOf(d[3]));
			h[12] = "";
			h[13] = "false";
			h[14] = "";
			h[15] = "";
			h[16] = d[5];
			h[17] = "";
			h[18] = d[4].equals("USER") || d[4].equals("PASSWORD") ? "true" : "false";
			HEADERS.add(h);
		}
	}

	private PropertyHeaders()
	{
	}

	/** A reader over the property definitions of a platform (jdbc, odbc, apiserver...). */
	public static PropertyReader read(String platform)
	{
		return platform == null ? null : new PropertyReader(HEADERS);
	}

	/** The fields of a property's definition, or null where it has none. */
	static String[] find(String name)
	{
		for (String[] h : HEADERS)
		{
			if (h[0].equalsIgnoreCase(name))
			{
				return h;
			}
		}
		return null;
	}
}
