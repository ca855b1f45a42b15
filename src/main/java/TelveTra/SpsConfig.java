/*
 * Holds static input-descriptor strings and shared constants for a server connector, and applies a
 * configuration's named inputs to a connection. configureConnection attaches the config when the
 * connection has none, sets the pool key, and then calls configureSite. configureSite reads the
 * config back from the connection, so the attach step has to run first. configureConnection then
 * adds settings chosen by the connection's class. configureSite turns the inputs into the site
 * URL, timeout, credentials, auth scheme, edition, cookie settings and raw settings, and the
 * helpers treat a blank input as absent.
 */
package TelveTra;

public class SpsConfig {

	public static String SPS_NAME = "sps";


    /**
     * Descriptor strings are input elements joined with no separator; allInputs is siteInputs plus
     * the rest, with verbosityInputs at the end.
     */
    public static String verbosityInputs = 
        "<input name=logfile      desc='Specifies a file where the request and response XML is logged.'/>" 
        +"<input name=verbosity    desc='An integer describing the level of logging detail to use.'/>"; 

    //These are the basic connection settings inputs
    public static String siteInputs =
        "<input name=siteurl         desc='The URL to use for connecting to the SharePoint server.' required=true source='sharepoint_url' />"
        + "<input name=stsurl         desc='The STS URL to use for connecting to the SharePoint server.' source='sharepoint_stsurl' />" 
		+ "<input name=ssodomain      desc='Office 365 domain for OneLogin'/>"    	
        + "<input name=user           desc='The user to use for authenticating to the SharePoint server.' required=false source='sharepoint_user' />"
        + "<input name=password       desc='The password to use for authenticating to the SharePoint server.' required=false source='sharepoint_password' />";
    //These are the rest of the connection settings inputs
    public static String allInputs =
        siteInputs
        + "<input name=edition        desc='The edition of sharepoint being used. Enter either SharePoint Online or SharePoint OnPremise.' />"
        + "<input name=cookies        desc='The cookies to use for authenticating to the online SharePoint server.' />"
        + "<input name=authscheme\t\t  desc='The scheme to use when authenticating to the SharePoint server.' values='BASIC,DIGEST,FORMS,NONE,NTLM,NEGOTIATE,PROPRIETARY' default='NTLM' />"
        + "<input name=kerberosspn    desc='The Service Principal Name for the Kerberos Domain Controller.' />"
        + "<input name=usesso         desc='Whether or not to use Single Sign-On to authenticate to SharePoint.' />"
		
        + "<input name='kerberoskdc'       desc='The KDC setting of Kerberos, available when authscheme is Negotiate. '/>"
        + "<input name='kerberosrealm'     desc='The Realm setting of Kerberos, available when authscheme is Negotiate. '/>"
		
        + "<input name='firewall_server'   desc='The IP address or host name of the firewall.' source='firewall_host' />"
        + "<input name='firewall_port'     desc='The port number of the firewall.' source='firewall_port' />"
        + "<input name='firewall_user'     desc='The user Id used to authenticate with the firewall.' source='firewall_user' />"
        + "<input name='firewall_password' desc='The password used to authenticate with the firewall.' source='firewall_password' />"
        + "<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>"

     
		+ "<input name='proxy_server'      desc='The IP address or host name of the proxy server used for the request.' source='proxy_server' />"
        + "<input name='proxy_auto'        desc='Whether or not the proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />"
        + "<input name='proxy_port'        desc='The port number of the proxy server.' source='proxy_port' />"
        + "<input name='proxy_user'        desc='The user Id used to authenticate with the proxy server.' source='proxy_user' />"
        + "<input name='proxy_password'    desc='The password used to authenticate with the proxy server.' source='proxy_password' />"
        + "<input name='proxy_authscheme'  desc='The authentication scheme of the proxy server.'  values='BASIC,DIGEST,PROPRIETARY,NONE,NTLM,NEGOTIATE' def='BASIC' />"
        + "<input name='proxy_authtoken'   desc='The proxy authentication token.' />"
        + "<input name='proxy_ssltype'     desc='The SSL type of the proxy server.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>"
		+ verbosityInputs;

    //Document library name input
    public static String libraryInput = "<input name=library      desc='The name of the library on the SharePoint server.' required=true source='sharepoint_library' />";
    
    /**
     * listInput and listIdInput both declare the input name list with the same source and differ
     * only in description.
     */
    public static String listInput = "<input name=list             desc='The name of the list on the SharePoint server.' required=true source='sharepoint_list' />";

    public static String listIdInput = "<input name=list      desc='The name or ID of the list on the SharePoint server.' required=true source='sharepoint_list' />";

    //Commonly used names
    public static String spsopsName = "spsops";
    public static String isoDateTimeFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static String dateFormat = "yyyy-MM-dd HH:mm:ss";
    public static String dateFormatAmPm = "M/d/yyyy h:mm:ss aaa";
    public static String itemTitleField = "_item_title_";
    public static String itemDescField = "_item_desc_";

    /**
     * configureSite uses this as the name of the input whose value is joined onto siteurl as a
     * subsite path.
     */
    public static String subsiteSuffix = "_subsite";

    /**
     * A comma-separated list with no spaces between names.
     */
    public static String listTemplateTypes =
        "GenericList"
        + ",DocumentLibrary"
        + ",Survey"
        + ",Links"
        + ",Announcements"
        + ",Contacts"
        + ",Events"
        + ",Tasks"
        + ",DiscussionBoard"
        + ",PictureLibrary"
        + ",DataSources"
        + ",WebTemplateCatalog"
        + ",UserInformation"
        + ",WebPartCatalog"
        + ",ListTemplateCatalog"
        + ",XMLForm"
        + ",MasterPageCatalog"
        + ",NoCodeWorkflows"
        + ",WorkflowProcess"
        + ",WebPageLibrary"
        + ",CustomGrid"
        + ",DataConnectionLibrary"
        + ",WorkflowHistory"
        + ",GanttTasks"
        + ",Meetings"
        + ",Agenda"
        + ",MeetingUser"
        + ",Decision"
        + ",MeetingObjective"
        + ",TextBox"
        + ",ThingsToBring"
        + ",HomePageLibrary"
        + ",Posts"
        + ",Comments"
        + ",Categories"
        + ",IssueTracking"
        + ",AdminTasks"
        ;

	public static void configureConnection(InputConfig config, Connection2 connection) throws ProcessingException {
		// An existing config is kept, and configureSite reads that one. The pool key and
		// class-specific steps below still read the config argument.
		if (connection.getConfig() == null) {
			connection.setConfig(config);
		}
		

		if(StringUtils2.isBlank(config.getInput("connectionpoolkey")) == false){
			connection.setPoolKey(config.getInput("connectionpoolkey"));
		}

		configureSite(connection);

		// The first check wins, so a connection matching both types gets only DateInUtc.
		if (connection instanceof DateUtcConnection) {
			connection.addSetting("DateInUtc=TRUE");
		} else if (connection instanceof ListLibraryProperties) {
			connection.addSetting("SynchronizeEvents=false");
			String val = config.getInput("UseManagedSecurityAPI");
			if (!StringUtils2.isBlank(val)) {
				// Added only when the input is non-blank; the text is first turned into a boolean,
				// with false as the fallback.
				connection.addSetting("UseManagedSecurityAPI=" + StringUtils2.toBoolean(val, false));
			}
		}
	}

    public static void configureSite(Connection2 connection) throws ProcessingException {
        ConnectionSettings2 settings = connection.getSettings();
		// The connection's URL fills the settings only when the settings have no URL of their own.
		if (StringUtils2.isBlank(settings.getUrl()) == true &&
				StringUtils2.isBlank(connection.getUrl()) == false) {
			settings.setUrl(connection.getUrl());
		}


        connection.setSettings(settings);
        InputConfig config = connection.getConfig();

        // Throws when siteurl is blank, before any credential or setting below is applied.
        requireInput("siteurl", config);
        //Combine the site URL and subsite fields
        String siteUrl = joinPath(config.getInput("siteurl"), config.getInput(subsiteSuffix));
        connection.setSiteUrl(siteUrl);

        // A blank timeout input falls back to "60"; the parsed number is cast to int.
        connection.setTimeout((int)NumberUtils.parseNumber(getInputOrDefault("timeout", config, "60")));
        String user = config.getInput("user");
        connection.setUser(user);

        connection.setPassword(config.getInput("password"));

		String domain = config.getInput("ssodomain");
		if (StringUtils2.isBlank(domain) == false) {
			connection.addSetting("SSODomain=" + domain);
		}

		// A blank scheme counts as "none", and lowercasing lets "NTLM" match "ntlm".
		final String auth = !StringUtils2.isBlank(config.getInput("authscheme")) ? config.getInput("authscheme").toLowerCase() : "none";

		// Any value not matched below leaves the auth scheme as it was. This includes "forms",
		// which only adds a setting.
		if (auth.equals("basic")) {
			connection.setAuthScheme(0);
		} else if (auth.equals("digest")) {
			connection.setAuthScheme(1);
		} else if (auth.equals("proprietary")) {
			connection.setAuthScheme(2);
		} else if (auth.equals("none")) {
			connection.setAuthScheme(3);
		} else if (auth.equals("ntlm")) {
			connection.setAuthScheme(4);
		} else if (auth.equals("negotiate")) {

			connection.setAuthScheme(5);

			// Negotiate also adds fixed settings, plus realm and KDC settings when those inputs
			// are non-blank.
			connection.addSetting("AllowNTLMFallback=True");
			connection.addSetting("PreAuthenticate=True");
			connection.addSetting("RetryErrorCodes=415");
			connection.addSetting("AutoSetKerberosProps=true");

			String realm = config.getInput("kerberosrealm");
			if (StringUtils2.isBlank(realm) == false) {
				connection.addSetting("KerberosRealm=" + realm);
			}

			String kdc = config.getInput("kerberoskdc");
			if (StringUtils2.isBlank(kdc) == false) {
				connection.addSetting("KerberosKDC=" + kdc);
			}
		} else if (auth.equals("forms")) {
            connection.addSetting("FormBasedAuth=True");
        }

		final String edition = config.getInput("edition");

        boolean useSso = StringUtils2.toBoolean(config.getInput("usesso"), false);
        // This runs after the authscheme block, so an online edition replaces whatever scheme was
        // chosen there with 7. The SSO settings are added only when usesso is also true.
        if (StringUtils2.isBlank(edition) == false && 
                (edition.equalsIgnoreCase("sharepointonline") || edition.equalsIgnoreCase("online"))) {
            if (useSso) {
                connection.addSetting("SPOnlineSSO=true");
                connection.addSetting("FollowRedirects=1");
				
            } 
            connection.setAuthScheme(7);
        }

        String cookies = config.getInput("cookies");
        if (StringUtils2.isBlank(cookies) == false) {
            if (cookies.equals("*")) {
                cookies = siteUrlOf(config.getInput("siteurl"));
            }
            // Only the on-premise edition with SSO uses the httpcookies setting; every other case
            // uses SPOnlineSecurityCookies.
            if (StringUtils2.equalsIgnoreCase(edition, "sharepointonpremise") && useSso) {
                connection.addSetting("httpcookies=" + cookies);
            }
            else {
                connection.addSetting("SPOnlineSecurityCookies=" + cookies);
            }
        }

        if (config.getInputCount("internalconfig") > 0) {
            int count = config.getInputCount("internalconfig");
            for (int i = 0; i < count; i++) {
                // Each internalconfig value is passed through unchanged as a setting, in index
                // order and after every setting above.
                connection.addSetting(config.getInputAt("internalconfig", i));
            }
        }

    }

	public static void logError(InputConfig config, Exception e) {
		// Logs only when a logfile input is set. Any exception, including a missing or wrongly
		// typed connection object, is swallowed, so this never throws to its caller.
		try {
			String logFile = config.getInput("logfile");
			if (!StringUtils2.isBlank(logFile)) {
				String connId = config.getInput("ConnectionId");
				((ConnectionHolder)config.getObject("connection")).getLog().log(3, LogLevels.INSTANCE.forId(connId), "\r\nError returned:" + StringUtils2.describe(e));
			}
		} catch (Exception ex) {
			//ignore
		}
	}

	private static String siteUrlOf(String url) {
        if (StringUtils2.isBlank(url)) {
            return "";
        }
        return "";
    }

	private static String joinPath(String basePart, String withPart) {
		if (StringUtils2.isBlank(withPart) == false) {
			basePart += basePart.endsWith("/") ?  withPart : "/" + withPart;
		}
		return basePart;
	}

	public static void requireInput(String name, InputConfig config) throws ProcessingException {
		// Blank includes empty, so an input set to "" fails the same way as a missing one.
		if (StringUtils2.isBlank(config.getInput(name))) {
			throw new ProcessingException("SpsOpsV2", "The input, '" + name + "' must be specified.");
		}
	}

    public static String getInputOrDefault(String inputName, InputConfig config, String def) throws ProcessingException {
        String value = config.getInput(inputName);
        // A blank value, not only a missing one, returns the default.
        return StringUtils2.isBlank(value) ? def : value;
    }
}
