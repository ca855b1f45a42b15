/*
 * Static helpers that fill a settings Record from connection properties, plus thin wrappers that
 * build a request object and let InputConfig configure it from those settings. Most fill helpers
 * keep a value already in the record and copy a connection property only when the record's key is
 * empty, so explicit settings win over connection defaults. The Azure helpers share
 * applyAzureSettings, then force OAuthVersion to "2.0" and derive GrantType. In the S3 helper the
 * final Region is settled only after ConfigHelper.applyPathSettings runs, so whatever that call
 * leaves in the record decides the result.
 */
package TelveTra;

public class ConnectionSettings {

    public static void applyOAuthSettings(Record settings, ConnectionMetadata cnxn) throws ProcessingException {
        // A record OAuthVersion takes precedence and is copied into "version" even when "version"
        // already holds a value.
        if (!StringUtils2.isEmpty(settings.get("OAuthVersion"))) {
            settings.set("version", settings.get("OAuthVersion"));
        } else if ((StringUtils2.isEmpty(settings.get("version"))
                || settings.get("version").toLowerCase().equals("disabled"))
                && !StringUtils2.isEmpty(cnxn.getProperty("OAuthVersion"))
                && !cnxn.getProperty("OAuthVersion").toLowerCase().equals("disabled")) {
            // Reached only when the record has no OAuthVersion and its version is empty or
            // "disabled" in any case; the connection's OAuthVersion is used only if it is
            // non-empty and not "disabled". Example: version "Disabled" with connection
            // OAuthVersion "2.0" becomes "2.0"; a connection value "DISABLED" leaves version
            // unchanged.
            settings.set("version", cnxn.getProperty("OAuthVersion"));
        }

        // Each credential key below follows the same rule: an existing record value is kept, and
        // an empty connection property never overwrites anything.
        if (StringUtils2.isEmpty(settings.get("token"))
                && !StringUtils2.isEmpty(cnxn.getProperty("OAuthAccessToken"))) {
            settings.set("token", cnxn.getProperty("OAuthAccessToken"));
        }

        if (StringUtils2.isEmpty(settings.get("token_secret"))
                && !StringUtils2.isEmpty(cnxn.getProperty("OAuthAccessTokenSecret"))) {
            settings.set("token_secret", cnxn.getProperty("OAuthAccessTokenSecret"));
        }

        if (StringUtils2.isEmpty(settings.get("client_id"))
                && !StringUtils2.isEmpty(cnxn.getProperty("OAuthClientId"))) {
            settings.set("client_id", cnxn.getProperty("OAuthClientId"));
        }

        if (StringUtils2.isEmpty(settings.get("client_secret"))
                && !StringUtils2.isEmpty(cnxn.getProperty("OAuthClientSecret"))) {
            settings.set("client_secret", cnxn.getProperty("OAuthClientSecret"));
        }

        if (StringUtils2.isEmpty(settings.get("launch_browser_cmd"))
                && !StringUtils2.isEmpty(cnxn.getProperty("OAuthLaunchBrowserCmd"))) {
            settings.set("launch_browser_cmd", cnxn.getProperty("OAuthLaunchBrowserCmd"));
        }

        return;
    }

    public static void applyS3Settings(Record settings, ConnectionMetadata cnxn) throws ProcessingException {
        // The test reads AmazonS3Region but the write goes to Region, so the connection region
        // fills Region only when the record has no AmazonS3Region, and it replaces any Region
        // already there.
        if (StringUtils2.isEmpty(settings.get("AmazonS3Region"))
                && !StringUtils2.isEmpty(cnxn.getProperty("AmazonS3Region"))) {
            settings.set("Region", cnxn.getProperty("AmazonS3Region"));
        }

        // Must run before the region block below, because the final Region is read from the record
        // after this call.
        ConfigHelper.applyPathSettings(settings, (ConnectionHolder) cnxn);

        // AWSResolvedRegion wins over Region; otherwise a non-empty Region is replaced by what
        // RegionResolver.resolve returns for it, and with both empty Region is left as it is.
        if (!StringUtils2.isEmpty(settings.get("AWSResolvedRegion"))) {
            settings.set("Region", settings.get("AWSResolvedRegion"));
        } else if (!StringUtils2.isEmpty(settings.get("Region"))) {
            settings.set("Region", RegionResolver.resolve(settings.get("Region")));
        }

        return;
    }

    public static void applyS3CompatibleSettings(InputConfig spec, Record options, ConnectionMetadata cnxn, ProviderType provider) throws ProcessingException {
        ConfigHelper.applyPathSettings(options, (ConnectionHolder) cnxn);

        String newRegion = null;
        // Only Oracle Cloud Storage and Wasabi get a built-in default region, and a non-empty
        // connection Region overrides it. Example: WASABI with an empty connection Region sets
        // Region to "us-east-1".
        if (provider == ProviderType.ORACLE_CLOUD_STORAGE) {
            newRegion = "us-ashburn-1";

            if (StringUtils2.isEmpty(options.get("OracleNamespace"))
                    && !StringUtils2.isEmpty(cnxn.getProperty("OracleNamespace"))) {
                options.set("OracleNamespace", cnxn.getProperty("OracleNamespace"));
            }
        } else if (provider == ProviderType.WASABI) {
            newRegion = "us-east-1";
        }

        if (newRegion != null) {
            options.set("Region", StringUtils2.defaultIfEmpty(cnxn.getProperty("Region"), newRegion));
        } else if (!StringUtils2.isEmpty(cnxn.getProperty("Region"))) {
            // For other providers Region is written only when the connection has one, replacing
            // any record value.
            options.set("Region", cnxn.getProperty("Region"));
        }

        // UseVirtualHosting is set only if the record lacks it, taking the connection property or
        // else the literal "true".
        if (StringUtils2.isEmpty(options.get("UseVirtualHosting"))) {
            options.set("UseVirtualHosting", StringUtils2.defaultIfEmpty(cnxn.getProperty("UseVirtualHosting"), "true"));
        }

        return;
    }

    public static void applyCommonSettings(Record options, ConnectionMetadata cnxn) throws ProcessingException {
        CommonSettingsHelper.applyConnection(cnxn, options);
        return;
    }

    public static void applyTransferSettings(InputConfig inputConfig, Record settings) throws ProcessingException {
        CommonSettingsHelper.applyInput(inputConfig, settings);
        return;
    }

    /**
     * Each wrapper of this shape creates a fresh request object on every call and lets
     * InputConfig.configure fill it from the settings; the method neither returns nor stores the
     * object.
     */
    public static void applyHttpSettings(InputConfig inputConfig, Record settings) throws ProcessingException {
        HttpRequest request = new HttpRequest();
        inputConfig.configure(request, settings);
    }

    public static void applyStorageSettings(InputConfig inputConfig, Record settings) throws ProcessingException {
        TransferRequest request = new TransferRequest();
        inputConfig.configure(request, settings);
    }

    public static void applyFileSettings(InputConfig inputConfig, Record settings) throws ProcessingException {
        StorageRequest request = new StorageRequest();
        inputConfig.configure(request, settings);
    }

    public static void applyDropboxSettings(Record requestSettings, ConnectionMetadata cnxn) throws ProcessingException {
        TeamSettingsHelper.applyConnection(cnxn, requestSettings);
    }

    public static void applyDropboxInputSettings(InputConfig inputConfig, Record settings) throws ProcessingException {
        TeamSettingsHelper.applyInput(inputConfig, settings);
    }

    public static void applyTeamSettings(Record requestSettings, ConnectionMetadata cnxn) throws ProcessingException {
        // The helper runs with a null InputConfig and before IncludeTeamResources is written
        // below.
        new TeamResourcesHelper().apply(null, cnxn, requestSettings);

        // Set this setting to the passed-in value, if one exists.  Otherwise, default the value to 'false'.
        requestSettings.set("IncludeTeamResources", StringUtils2.defaultIfEmpty(cnxn.getProperty("IncludeDropboxTeamResources"), "false"));
    }

    public static void applyTeamResources(InputConfig inputConfig, Record settings) throws ProcessingException {
        // The connection comes from the InputConfig's "connection" attribute, and the cast
        // requires that attribute to hold a ConnectionMetadata.
        new TeamResourcesHelper().apply(inputConfig, (ConnectionMetadata) inputConfig.getAttribute("connection"), settings);
    }

    public static void applyRequestSettings(InputConfig spec, Record settings, RequestSpec request) throws ProcessingException {
        GenericRequest w = new GenericRequest();
        // Unlike the configure-based wrappers, these pass the RequestSpec to configureRequest
        // together with the settings.
        spec.configureRequest(w, settings, request);
    }

    public static void applyListRequest(InputConfig spec, Record settings, RequestSpec request) throws ProcessingException {
        ListRequest r = new ListRequest();
        spec.configureRequest(r, settings, request);
    }

    public static void applyCopyRequest(InputConfig spec, Record settings, RequestSpec request) throws ProcessingException {
        CopyRequest copy = new CopyRequest();
        spec.configureRequest(copy, settings, request);
    }

    public static void applyDeleteRequest(InputConfig spec, Record settings, RequestSpec request) throws ProcessingException {
        DeleteRequest delete = new DeleteRequest();
        spec.configureRequest(delete, settings, request);
    }

    public static void applyMoveRequest(InputConfig spec, Record settings, RequestSpec request) throws ProcessingException {
        MoveRequest move = new MoveRequest();
        spec.configureRequest(move, settings, request);
    }

    private static void applyAzureSettings(Record settings, ConnectionMetadata cnxn) throws ProcessingException {
        // Account precedence is the record's account, then the connection's AzureStorageAccount,
        // AzureAccount and Account; the key is always written, with the last connection value when
        // all earlier ones are empty.
        settings.set("account", StringUtils2.defaultIfEmpty(settings.get("account"),
                StringUtils2.defaultIfEmpty(cnxn.getProperty("AzureStorageAccount"), StringUtils2.defaultIfEmpty(cnxn.getProperty("AzureAccount"), cnxn.getProperty("Account")))));

        // accesskey and the shared access signature keep a record value; otherwise the prefixed
        // connection property is tried before the plain one.
        if (StringUtils2.isEmpty(settings.get("accesskey"))) {
            if (!StringUtils2.isEmpty(cnxn.getProperty("AzureAccessKey"))) {
                settings.set("accesskey", cnxn.getProperty("AzureAccessKey"));
            } else if (!StringUtils2.isEmpty(cnxn.getProperty("accesskey"))) {
                settings.set("accesskey", cnxn.getProperty("accesskey"));
            }
        }

        if (StringUtils2.isEmpty(settings.get("AzureSharedAccessSignature"))) {
            if (!StringUtils2.isEmpty(cnxn.getProperty("AzureSharedAccessSignature"))) {
                settings.set("AzureSharedAccessSignature", cnxn.getProperty("AzureSharedAccessSignature"));
            } else if (!StringUtils2.isEmpty(cnxn.getProperty("SharedAccessSignature"))) {
                settings.set("AzureSharedAccessSignature", cnxn.getProperty("SharedAccessSignature"));
            }
        }

        // AzureEnvironment is always overwritten from the connection, defaulting to "GLOBAL"; a
        // value already in the record is not kept.
        settings.set("AzureEnvironment", StringUtils2.defaultIfEmpty(cnxn.getProperty("AzureEnvironment"), "GLOBAL"));
    }

    public static void applyAzureBlobSettings(InputConfig spec, Record settings) throws ProcessingException {
        settings.set("StorageSourceMode", "true");

        ConnectionMetadata cnxn = (ConnectionMetadata) spec.getAttribute("connection");
        applyAzureSettings(settings, cnxn);
        // AzureHelper runs after the credential merge, so it sees the merged account and keys;
        // OAuthVersion is set after it, so the result is "2.0" regardless of the helper.
        new AzureHelper().apply(null, cnxn, settings);
        settings.set("OAuthVersion", "2.0");

        // GrantType takes grant_type, falling back to oauthgranttype when grant_type is empty;
        // both are read from the record, not the connection.
        settings.set("GrantType", StringUtils2.defaultIfEmpty(settings.get("grant_type"),
                settings.get("oauthgranttype")));
    }

    public static void applyBlobRequest(InputConfig spec, Record settings, RequestSpec request) throws ProcessingException {
        FileRequest r = new FileRequest();
        spec.configureRequest(r, settings, request);
    }

    public static void applyDataLakeRequest(InputConfig spec, Record settings, RequestSpec request) throws ProcessingException {
        BlobRequest r = new BlobRequest();
        spec.configureRequest(r, settings, request);
    }

    public static void applyDataLakeSettings(Record settings, ConnectionMetadata cnxn) throws ProcessingException {
        applyAzureSettings(settings, cnxn);

        // generation and filesystem follow the same precedence as accesskey: record value, then
        // the prefixed connection property, then the plain connection key.
        if (StringUtils2.isEmpty(settings.get("generation"))) {
            if (!StringUtils2.isEmpty(cnxn.getProperty("AzureDataLakeStoreGeneration"))) {
                settings.set("generation", cnxn.getProperty("AzureDataLakeStoreGeneration"));
            } else if (!StringUtils2.isEmpty(cnxn.getProperty("generation"))) {
                settings.set("generation", cnxn.getProperty("generation"));
            }
        }

        if (StringUtils2.isEmpty(settings.get("filesystem"))) {
            if (!StringUtils2.isEmpty(cnxn.getProperty("AzureFileSystem"))) {
                settings.set("filesystem", cnxn.getProperty("AzureFileSystem"));
            } else if (!StringUtils2.isEmpty(cnxn.getProperty("filesystem"))) {
                settings.set("filesystem", cnxn.getProperty("filesystem"));
            }
        }

        settings.set("OAuthVersion", "2.0");

        settings.set("GrantType", StringUtils2.defaultIfEmpty(settings.get("grant_type"),
                settings.get("oauthgranttype")));
    }

    public static void applyOAuthTokenSettings(Record settings, InputConfig spec) throws ProcessingException {
        OAuthHelper oauth = new OAuthHelper();
        // A fresh token record from OAuthHelper gets a lowercase oauthversion of "2.0" and a
        // granttype copied from its grant_type before it is merged into settings; these keys are
        // lowercase, unlike the OAuthVersion and GrantType keys written elsewhere in this class.
        Record tokenSettings = oauth.createSettings(spec);

        tokenSettings.set("oauthversion", "2.0");
        tokenSettings.set("granttype", tokenSettings.get("grant_type"));

        StringUtils2.copyValues(tokenSettings, settings, false);
    }

    public static void applyResourceRequest(InputConfig spec, Record settings, RequestSpec request) throws ProcessingException {
        // The factory is built with null arguments only to reach its inner ResourceRequest class,
        // which needs an enclosing instance.
        ServiceRequestFactory factory = new ServiceRequestFactory(null, null);
        ServiceRequestFactory.ResourceRequest resourceRequest = factory.new ResourceRequest();
        spec.configure(resourceRequest, settings);
    }

    public static void applyMetadataRequest(InputConfig spec, Record settings, RequestSpec request) throws ProcessingException {
        ServiceRequestFactory factory = new ServiceRequestFactory(null, null);
        ServiceRequestFactory.MetadataRequest metadataRequest = factory.new MetadataRequest();
        spec.configure(metadataRequest, settings);
    }

    /**
     * Same steps as applyOAuthTokenSettings, with the parameters in the other order.
     */
    public static void applyInputOAuthTokenSettings(InputConfig spec, Record settings) throws ProcessingException {
        OAuthHelper oauth = new OAuthHelper();
        Record tokenSettings = oauth.createSettings(spec);

        tokenSettings.set("oauthversion", "2.0");
        tokenSettings.set("granttype", tokenSettings.get("grant_type"));

        StringUtils2.copyValues(tokenSettings, settings, false);
    }

    public static void applyDataLakeStoreRequest(InputConfig spec, Record settings, RequestSpec request) throws ProcessingException {
        DataLakeRequest c = new DataLakeRequest();
        spec.configureRequest(c, settings, request);
    }

    public static void applyDataLakeAltRequest(InputConfig spec, Record settings, RequestSpec request) throws ProcessingException {
        DataLakeAltRequest c = new DataLakeAltRequest();
        spec.configureRequest(c, settings, request);
    }

    public static void applyProviderSettings(InputConfig spec, Record settings) throws ProcessingException {
        ProviderHelper.apply(spec, settings);
    }

    public static void applyVersionedRequest(InputConfig spec, Record settings, RequestSpec request) throws ProcessingException {
        // Set before configureRequest so that the request is configured with OAuth version "2.0".
        settings.set("OAuthVersion", "2.0");

        VersionedRequest r = new VersionedRequest();
        spec.configureRequest(r, settings, request);
    }

    public static void applyGrantTypeRequest(InputConfig spec, Record settings, RequestSpec request) throws ProcessingException {
        settings.set("OAuthVersion", "2.0");
        // Here an existing GrantType is kept and grant_type is only a fallback, the reverse of the
        // Azure helpers, which always rebuild GrantType from grant_type and oauthgranttype.
        settings.set("GrantType", StringUtils2.defaultIfEmpty(settings.get("GrantType"), settings.get("grant_type")));

        GrantTypeRequest r = new GrantTypeRequest(true);
        spec.configureRequest(r, settings, request);
    }

    public static void applyOAuthGrantSettings(Record settings, ConnectionMetadata cnxn) throws ProcessingException {
        // Same steps as the Data Lake settings, without generation and filesystem.
        applyAzureSettings(settings, cnxn);

        settings.set("OAuthVersion", "2.0");
        settings.set("GrantType", StringUtils2.defaultIfEmpty(settings.get("grant_type"),
                settings.get("oauthgranttype")));
    }

    public static void applyFileShareRequest(InputConfig spec, Record settings, RequestSpec request) throws ProcessingException {
        FileShareRequest instance = new FileShareRequest();
        spec.configureRequest(instance, settings, request);
    }

    public static void applyFileShareAltRequest(InputConfig spec, Record settings, RequestSpec request) throws ProcessingException {
        FileShareAltRequest instance = new FileShareAltRequest();
        spec.configureRequest(instance, settings, request);
    }

    public static void applyRegionSettings(InputConfig inputConfig, Record settings, ConnectionMetadata cnxn) throws ProcessingException {
        CredentialHelper helper = new CredentialHelper();
        // Region and credential handling is left entirely to CredentialHelper, with the given
        // InputConfig and connection.
        helper.apply(inputConfig, cnxn, settings);
    }

    public static void applyCredentialRequest(InputConfig spec, Record settings, RequestSpec request) throws ProcessingException {
        CredentialRequest instance = new CredentialRequest();
        spec.configureRequest(instance, settings, request);
    }
}
