/*
 * Maps upper-cased dialect names to tables of built-in script definitions, each an XML text stored
 * under an upper-case file-style name such as SYS_TABLES.RSD. A static initializer fills the
 * single dialect it registers, PARQUET, before any lookup can run. forDialect and defaultInstance
 * hand out a catalog that points at that shared per-dialect table, or at an empty table for an
 * unknown dialect. getScript, hasScript and listScriptNames then read through that table. Lookups
 * upper-case the requested name, so callers may use any case but must include the extension.
 */
package TelveTra;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Built-in RSBScript definitions, keyed by dialect.
 * <p>
 * Script names are stored and looked up in upper case.
 * </p>
 */
public class ScriptCatalog {
  /**
   * Static registry from upper-cased dialect to that dialect's name-to-script table. It is filled
   * once in the static initializer and afterwards only read, by isSupported and forDialect.
   * Hashtable methods are synchronized, and a Hashtable rejects null keys and null values.
   */
  private static Hashtable<String,Hashtable<String,String>> scriptsByDialect = new Hashtable<String,Hashtable<String,String>>();
  
  static {
  //Parquet scripts
    Hashtable<String, String> scripts = new Hashtable<String,String>();
    // The inner table is registered before it is filled, which works because the registry stores
    // the reference, so every put below is visible through the PARQUET entry. The key is
    // upper-cased here to match isSupported and forDialect, which upper-case their argument, so
    // "parquet" and "Parquet" both resolve to it.
    scriptsByDialect.put("Parquet".toUpperCase(), scripts);    
    // Connection-test definition: its only body step pushes the parquetadoTestConnection
    // operation. Unlike the data, column and table definitions that follow, it has no rsb:script
    // method branches.
    scripts.put("SYS_CONNECT.RSD", 
        "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
        "  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">" +
        "  </rsb:info>" +
        "  <rsb:push op=\"parquetadoTestConnection\" /></rsb:script>");
    // Generic data definition whose wildcard input accepts any input name. The GET branch pushes
    // parquetadoListData with the whole _input item. The POST branch pushes
    // parquetadoCreateParquet and collects its output in the toout item. This definition declares
    // no branch for any other method.
    scripts.put("SYS_DATA.RSD", 
        "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
        "  <rsb:info title=\"sys_data\" description=\"This is a system table that provides data from parquet files. Normally you do not use this table directly.\">" +
        "    <input name=\"*\" desc=\"Input varies depending on the table.\" />" +
        "  </rsb:info>" +
        "    <rsb:script method=\"GET\">" +       
        "  \t<rsb:push op=\"parquetadoListData\" input=\"_input\"/>" +
        "  </rsb:script>" +
        "  <rsb:script method=\"POST\">" +      
        "  \t<rsb:push op=\"parquetadoCreateParquet\" out=\"toout\"/>" +
        "  </rsb:script></rsb:script>");
    // Index-listing definition. Its attr elements declare nine result columns, of which only
    // IsUnique and IsPrimary are typed boolean, and TableName is its one declared input. The body
    // pushes the core operation coreListIndexes directly, with no method branches, unlike the
    // parquetado table definitions around it.
    scripts.put("SYS_INDEXES.RSD", 
    		    "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
    		            "  <rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\">" +
    		                    "    <attr name=\"IndexName\"                    desc=\"The name of the index.\" />" +
    		                    "    <attr name=\"ColumnName\"                   desc=\"The name of the column.\" />" +
    		                    "    <attr name=\"CatalogName\"                  desc=\"The name of the catalog.\" />" +
    		                    "    <attr name=\"SchemaName\"                   desc=\"The name of the schema.\" />" +
    		                    "    <attr name=\"TableName\"                    desc=\"The name of the table.\" />" +
    		                    "    <attr name=\"IsUnique\"   xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\"/>" +
    		                    "    <attr name=\"IsPrimary\"  xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\"  />" +
    		                    "    <attr name=\"Type\"                         desc=\"The type of the column.\" />" +
    		                    "    <attr name=\"SortOrder\"                    desc=\"The order used in the collation of the index.\" />" +
    		                            "        <input name=\"TableName\" desc=\"The name of the table to list indexes for.\" />" +
    		                            "  </rsb:info>" +
    		                            "  <rsb:push op=\"coreListIndexes\" /></rsb:script>");
    // Definition for closing a result set, as its description says. Its two inputs, pagetoken# and
    // iteratorid#, carry the page tokens and query iterator ids named in their descriptions. Its
    // single body step pushes parquetadoCloseResultSet, with no method branch.
    scripts.put("SYS_RESULTSET_CLOSE.RSD", 
        "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
        "  <rsb:info title=\"sys_resultset_close\" description=\"It's invoked when the ResultSet is closed.\">" +
        "    <input name=\"pagetoken#\" desc=\"The page tokens of the resultset.\" />" +
        "    <input name=\"iteratorid#\" desc=\"The query iterator ids of the resultset.\" />" + 
        "  </rsb:info>" +
        "    <rsb:push op=\"parquetadoCloseResultSet\"/>" +
        "  </rsb:script>");
    // Column-metadata definition that accepts any input plus a declared TableName. Only a GET
    // branch exists, and it pushes parquetadoListColumns with the whole _input item, so the
    // operation receives TableName along with any other supplied value.
    scripts.put("SYS_TABLECOLUMNS.RSD", 
        "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
        "  <rsb:info title=\"sys_tablecolumns\" description=\"This is a system table that provides data from parquet files. Normally you do not use this table directly.\">" +
        "    <input name=\"*\" desc=\"sys_tablecolumns.\" />" +          
        "    <input name=\"TableName\" desc=\"The name of the table.\" />" +         
        "  </rsb:info>" +
        "    <rsb:script method=\"GET\">" +  
        "     <rsb:push op=\"parquetadoListColumns\" input=\"_input\" />" +       
        "  </rsb:script>" +
        "</rsb:script>");
    // Table definition with three method branches over one wildcard input. GET pushes
    // parquetadoListTables and POST pushes parquetadoCreateTable, both with _input, while DELETE
    // pushes parquetadoDropTable with no input attribute. It is the only built-in definition here
    // with a DELETE branch.
    scripts.put("SYS_TABLES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
        "  <rsb:info title=\"sys_tables\" description=\"This is a system table that provides data from parquet files. Normally you do not use this table directly.\">" +
        "    <input name=\"*\" desc=\"sys_tables\" />" +                  
        "  </rsb:info>" +
        "  <rsb:script method=\"GET\">" +   
        "     <rsb:push op=\"parquetadoListTables\" input=\"_input\" />" +           
        "  </rsb:script>" +
        "  <rsb:script method=\"POST\">" +   
        "     <rsb:push op=\"parquetadoCreateTable\" input=\"_input\" />" +           
        "  </rsb:script>" +
        "  <rsb:script method=\"DELETE\">" +   
        "     <rsb:push op=\"parquetadoDropTable\" />" + 
        "   </rsb:script>" +          
        " </rsb:script>");    
    // Access-token exchange. The info block only declares inputs and outputs; the inputs between
    // the v1 markers are described as OAuth 1.0 settings and GrantType as OAuth 2.0. The body then
    // runs in order: each rsb:check copies AccessType, Scope or AccessToken from _input into an
    // OAuthParam: attribute only when that input is present. Next, operation is set to
    // GetOAuthAccessToken, and only then is utiladoCloudOAuth called with ignoreprefix ggl, so the
    // settings exist before the call. Each item the call yields in toout is pushed out.
    scripts.put("GETOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                    "     <rsb:info title=\"GetOAuthAccessToken\" description=\"Obtains the OAuth access token to be used for authentication with data sources using OAuth.\">" +
                            "         <input  name=\"Other_Options\"            description=\"Other options to control behavior of OAuth.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            />" +
                            "         <!-- v1 -->" +
                            "         <input  name=\"Cert\"                     description=\"Path for a personal certificate .pfx file. Only available for OAuth 1.0.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               />" +
                            "         <input  name=\"Cert_Password\"            description=\"Personal certificate password. Only available for OAuth 1.0.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                           />" +
                            "         <input  name=\"AuthToken\"                description=\"The request token returned by GetOAuthAuthorizationUrl. Available only for OAuth 1.0.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                  />" +
                            "         <input  name=\"AuthKey\"                  description=\"The request secret key returned by GetOAuthAuthorizationUrl. Available only for OAuth 1.0.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                             />" +
                           "        <input  name=\"AuthSecret\"               description=\"TThe legacy name for AuthKey, included for compatibility.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                              />" +
                            "         <input  name=\"Sign_Method\"              description=\"The signature method used to calculate the signature for OAuth 1.0.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                      values=\"HMAC-SHA1,PLAINTEXT\"            default=\"HMAC-SHA1\"   />" +
                            "         <!-- end v1 -->" +
                            "         <input  name=\"GrantType\"                description=\"Authorization grant type. Only available for OAuth 2.0.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                  values=\"CODE,PASSWORD,CLIENT,REFRESH\"                           />" +
                            "         <input  name=\"Post_Data\"                description=\"The post data to submit, if any.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                       />" +
                            "         <input  name=\"AuthMode\"                                                                                                                            desc=\"The type of authentication mode to use.\"                                                                                                                                                                                                                                                                                                                                                                              values=\"APP, WEB\"                       default=\"WEB\"         />" +
                            "         <input  name=\"Verifier\"                                                                                                                            desc=\"The verifier code returned by the data source after permission for the app to connect has been granted.  WEB AuthMode only.\"                                                                                                                                                                                                                                                                                                                                                        />" +
                            "         <input  name=\"Scope\"                                                                                                                               desc=\"The scope of access to the APIs.  By default, access to all APIs used by this data provider will be specified.\"                                                                                                                                                                                                                                                                                                                                                                     />" +
                            "         <input  name=\"CallbackURL\"                                                                                                                         desc=\"This field determines where the response is sent. \"                                                                                                                                                                                                                                                                                                                                                                                                                                 />" +
                            "         <input  name=\"Prompt\"                                                                                                                              desc=\"This field indicates the prompt to present the user. It accepts one of the following values: NONE, CONSENT, SELECT ACCOUNT. The default is SELECT_ACCOUNT, so a given user will be prompted to select the account to connect to. If it is set to CONSENT, the user will see a consent page every time, even if they have previously given consent to the application for a given set of scopes. Lastly, if it is set to NONE, no authentication or consent screens will be displayed to the user.\"  default=\"SELECT_ACCOUNT\"/>" +
                           "        <input  name=\"AccessType\"                                                                                                                          desc=\"This field indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to ONLINE. If your application needs to refresh access tokens when the user is not present at the browser, then use OFFLINE. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\"                                                                 />" +
                            "         <input  name=\"State\"                                                                                                                               desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to Google authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\"                                                                                                               />" +


                            "         <output name=\"OAuthAccessToken\"                                                                                                                    desc=\"The authentication token returned from Google. This can be used in subsequent calls to other operations for this particular service.\"                                                                                                                                                                                                                                                                                                                                               />" +
                           "        <output name=\"OAuthAccessTokenSecret\"   description=\"The OAuth access token secret.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                         />" +
                            "         <output name=\"OAuthRefreshToken\"                                                                                                                   desc=\"A token that may be used to obtain a new access token.\"                                                                                                                                                                                                                                                                                                                                                                                                                             />" +
                            "         <output name=\"ExpiresIn\"                                                                                                                           desc=\"The remaining lifetime on the access token.\"                                                                                                                                                                                                                                                                                                                                                                                                                                        />" +
                            "         <output name=\"*\"                        description=\"Other outputs that may be returned by the data source.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                 />" +
                            "     </rsb:info>" +

                            "     <rsb:check attr=\"_input.AccessType\">" +
                            "         <rsb:set attr=\"OAuthParam:access_type\" value=\"[_input.AccessType]\" />" +
                            "     </rsb:check>" +
                            "    <rsb:check attr=\"_input.Scope\">" +
                            "         <rsb:set attr=\"OAuthParam:scope\" value=\"[_input.Scope]\" />" +
                            "     </rsb:check>" +
                            "    <rsb:check attr=\"_input.AccessToken\">" +
                            "         <rsb:set attr=\"OAuthParam:access_token\" value=\"[_input.AccessToken]\" />" +
                            "     </rsb:check>" +
                            "     <rsb:set attr=\"operation\" value=\"GetOAuthAccessToken\" />" +
                            "    <rsb:call op=\"utiladoCloudOAuth\" out=\"toout\" ignoreprefix=\"ggl\">" +
                            "         <rsb:push item=\"toout\" />" +
                            "     </rsb:call>" +
                            "</rsb:script>");
    // Authorization-URL request that makes the same utiladoCloudOAuth call as the access-token
    // definition. It copies only AccessType and Scope into OAuthParam: attributes, fixes
    // response_type to CODE and sets Operation to GetOAuthAuthorizationURL. Its output
    // descriptions say AuthToken and AuthKey are passed into GetOAuthAccessToken, which declares
    // matching inputs, so the two definitions form a two-step sequence.
    scripts.put("GETOAUTHAUTHORIZATIONURL.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                    "     <rsb:info title=\"GetOAuthAuthorizationURL\" description=\"Obtains the OAuth authorization URL used for authentication with data sources using OAuth.\">" +
                            "         <!-- v1 -->" +
                            "         <input  name=\"Cert\"             desc=\"Path for a personal certificate .pfx file. Only available for OAuth 1.0.\"                                                                                                                                                                                                                                                                                                                                                                                                  />" +
                            "         <input  name=\"Cert_Password\"    desc=\"Personal certificate password. Only available for OAuth 1.0.\"                                                                                                                                                                                                                                                                                                                                                                                                              />" +
                            "         <input  name=\"Sign_Method\"      desc=\"The signature method used to calculate the signature for OAuth 1.0.\"                                                                                                                                                                                                                                                                                                                                                  values=\"HMAC-SHA1,PLAINTEXT\"   default=\"HMAC-SHA1\"   />" +
                            "         <!-- end v1 -->" +
                            "         <input  name=\"Scope\"            desc=\"The scope of access to the APIs.  By default, access to all APIs used by this data provider will be specified.\"                                                                                                                                                                                                                                                                                                                                                            />" +
                            "         <input  name=\"CallbackURL\"      desc=\"The URL the user will be redirected to after authorizing your application.\"                                                                                                                                                                                                                                                                                                                                                                                                />" +
                            "         <input  name=\"Prompt\"           desc=\"This field indicates the prompt to present the user. It accepts one of the following values: NONE, CONSENT, SELECT ACCOUNT. The default is SELECT_ACCOUNT, so a given user will be prompted to select the account to connect to. If it is set to CONSENT, the user will see a consent page every time, even if they have previously given consent to the application for a given set of scopes. Lastly, if it is set to NONE, no authentication or consent screens will be displayed to the user.\"  default=\"SELECT_ACCOUNT\"/>" +
                            "        <input  name=\"AccessType\"       desc=\"This field indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to ONLINE. If your application needs to refresh access tokens when the user is not present at the browser, then use OFFLINE. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\"                                                        />" +
                            "         <input  name=\"State\"            desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to the Google authorization server and back. Possible uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\"                                                                                         />" +
                            "         <input  name=\"Other_Options\"    desc=\"Other options to control the behavior of OAuth.\"                                                                                                                                                                                                                                                                                                                                                                                                                           />" +
                            "         <output name=\"AuthToken\"        desc=\"The authorization token, passed into the GetOAuthAccessToken stored procedure.\"                                                                                                                                                                                                                                                                                                                                                                                            />" +
                           "        <output name=\"AuthKey\"          desc=\"The authorization secret token, passed into the GetOAuthAccessToken stored procedure.\"                                                                                                                                                                                                                                                                                                                                                                                     />" +
                           "                <output name=\"AuthSecret\"       desc=\"A legacy name used for AuthKey, accepted for compatibility.\"                                                                                                                                                                                                                                                                                                                                                                                                               />" +
                            "         <output name=\"URL\"              desc=\"The URL to complete user authentication.\"                                                                                                                                                                                                                                                                                                                                                                                                                                  />" +
                            "     </rsb:info>" +

                            "     <rsb:check attr=\"_input.AccessType\">" +
                            "         <rsb:set attr=\"OAuthParam:access_type\" value=\"[_input.AccessType]\" />" +
                            "     </rsb:check>" +
                            "    <rsb:check attr=\"_input.Scope\">" +
                            "         <rsb:set attr=\"OAuthParam:scope\" value=\"[_input.Scope]\" />" +
                            "     </rsb:check>" +
                            "    <rsb:set attr=\"response_type\" value=\"CODE\" />" +
                            "     <rsb:set attr=\"Operation\" value=\"GetOAuthAuthorizationURL\" />" +
                            "    <rsb:call op=\"utiladoCloudOAuth\" out=\"toout\" ignoreprefix=\"ggl\">" +
                            "         <rsb:push item=\"toout\" />" +
                            "     </rsb:call>" +
                            "</rsb:script>");
    // Refresh exchange with one required input, OAuthRefreshToken. It has no operation of its own:
    // it sets grant_type to REFRESH, authmode to WEB and Operation to GetOAuthAccessToken, so the
    // shared utiladoCloudOAuth call runs the access-token operation with a refresh grant. The
    // declared outputs are a new access token, a refresh token and ExpiresIn.
    scripts.put("REFRESHOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                    "     <rsb:info title=\"RefreshOAuthAccessToken\" description=\"Exchanges a refresh token for a new access token.\">" +
                            "         <input  name=\"OAuthRefreshToken\"   desc=\"The refresh token returned from the original authorization code exchange.\"                                                                       required=\"true\"   />" +
                            "         <output name=\"OAuthAccessToken\"    desc=\"The authentication token returned from the data source. This can be used in subsequent calls to other operations for this particular service.\"                     />" +
                            "         <output name=\"OAuthRefreshToken\"   desc=\"The authentication token returned from the data source. This can be used in subsequent calls to other operations for this particular service.\"                     />" +
                            "         <output name=\"ExpiresIn\"           desc=\"The remaining lifetime on the access token.\"                                                                                                                       />" +
                            "     </rsb:info>" +
                            "     <rsb:set attr=\"grant_type\" value=\"REFRESH\" />" +
                            "     <rsb:set attr=\"authmode\" value=\"WEB\" />" +
                            "     <rsb:set attr=\"Operation\" value=\"GetOAuthAccessToken\" />" +
                            "    <rsb:call op=\"utiladoCloudOAuth\" out=\"toout\" ignoreprefix=\"ggl\">" +
                            "         <rsb:push item=\"toout\" />" +
                            "     </rsb:call>" +
                            "</rsb:script>");
    // Hidden definition, marked other:ishidden and with an empty description, that requires
    // ProductKey and FileLocation and pushes coreInstallLicense. SYS_INSTALLTRIALLICENSE.RSB
    // pushes the same operation, so the two definitions differ only in the inputs they declare.
    scripts.put("SYS_ACTIVATELICENSE.RSB", 
         "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
         "  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">" +
         "    <input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>" +
         "    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>" +
         "  </rsb:info>" +
         "  <rsb:push op=\"coreInstallLicense\"/>" +
         "</rsb:script>");
    // Hidden cache-clearing definition that pushes coreClearMetadataCache. The CacheType values
    // are split across two Java literals that concatenate to
    // All,Tables,Views,TableColumns,Procedures,ProcedureParameters, six choices. The comma that
    // ends the first literal is what keeps Views and TableColumns apart. Neither input is
    // required; Name takes a table or procedure name.
    scripts.put("SYS_CLEARMETADATACACHE.RSB", 
         "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
         "  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">" +
         "    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views," +
                     "TableColumns,Procedures,ProcedureParameters\" />" +
         "    <input name=\"Name\" desc=\"The table or procedure name.\"/>" +
         "  </rsb:info>" +
         "  <rsb:push op=\"coreClearMetadataCache\"/>" +
         "</rsb:script>");
    // Hidden trial-license definition with three required inputs, Name, Email and FileLocation. It
    // pushes the same coreInstallLicense operation as SYS_ACTIVATELICENSE.RSB, and FileLocation is
    // the only input the two share.
    scripts.put("SYS_INSTALLTRIALLICENSE.RSB", 
         "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
         "  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">" +
         "    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>" +
         "    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>" +
         "    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>" +
         "  </rsb:info>" +
         "  <rsb:push op=\"coreInstallLicense\"/>" +
         "</rsb:script>");
    // Internal definition, marked other:isinternal, made of an info block with no body step, so it
    // declares metadata but pushes no operation. That metadata is one string column,
    // NextPageToken, with column size 255, tagged other:extension api_call and described as the
    // token for the next page of data.
    scripts.put("SYS_EXTENSIONCOLUMNS.RSD", 
         "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
         "  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">" +
         "    <attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />" +
         "  </rsb:info>" +
         "</rsb:script>");
  }

  /**
   * Name-to-script table this instance reads. The constructor starts it empty, and forDialect
   * replaces it with the shared static table when the dialect is known. No other code assigns it,
   * so a catalog for a registered dialect never holds a copy of that dialect's scripts.
   */
  private Hashtable<String, String> scripts;


  /**
   * Private, so the only entry points for obtaining a catalog are forDialect and defaultInstance.
   * The empty table created here is what a catalog for an unknown dialect keeps, which makes
   * getScript return null and listScriptNames return an empty array.
   */
  private ScriptCatalog() {
    this.scripts = new Hashtable<String, String>();
  }

  /**
   * Returns the script registered for the supplied logical name.
   *
   * @param name script name
   * @return script text or {@code null}
   */
  public String getScript(String name) {
    String result = null;
    // A null or empty name returns null without touching the table, which also keeps a null from
    // reaching toUpperCase or Hashtable.containsKey, both of which would throw
    // NullPointerException.
    if (name != null && name.length() > 0) {
      // Keys were stored in upper case, so the name is upper-cased with Locale.ROOT before lookup.
      // For example, "sys_tables.rsd" becomes SYS_TABLES.RSD and matches, while "SYS_TABLES"
      // without the extension matches no key and yields null.
      String key = name.toUpperCase(Locale.ROOT);
      // Checking containsKey first leaves result at its initial null for a missing name, so both a
      // missing name and a bad name produce the same null.
      if (scripts.containsKey(key)) {
        result = scripts.get(key);
      }
    }
    return result;
  }

  /**
   * Returns {@code true} when a logical script exists.
   *
   * @param name script name
   * @return {@code true} when a script exists
   */
  public boolean hasScript(String name) {
    // Built on getScript, so it follows the same rules: the name is case-insensitive and must
    // include its extension. It returns false for a null, empty or unknown name, and for every
    // name in a catalog of an unknown dialect.
    return getScript(name) != null;
  }

  /**
   * Returns the available script names for the current catalog.
   *
   * @return script name array
   */
  public String[] listScriptNames() {
    // Names come back in their stored upper-case form and in Hashtable enumeration order, which
    // does not follow the order of the puts in the static initializer. For PARQUET the array holds
    // the 13 registered names; for an unknown dialect it is empty.
    Enumeration<String> elements = scripts.keys();
    // The array is sized from size() so each enumerated key fills exactly one slot. The tables are
    // written only in the static initializer, so the count and the enumerated keys agree.
    String [] result = new String[scripts.size()];
    int i = 0;
    while (elements.hasMoreElements()) {
      result[i++] = elements.nextElement();
    }
    return result;
  }

  /**
   * Shortcut for forDialect("Parquet"), the only dialect the static initializer registers, so the
   * returned catalog holds all 13 built-in scripts.
   */
  public static ScriptCatalog defaultInstance() throws CastException {
    return forDialect("Parquet");
  }

  public static boolean isSupported(String dialect) {
    // Upper-cases with the default locale, the same way the key was registered and the same way
    // forDialect upper-cases its argument, so any casing of parquet returns true. A null dialect
    // throws NullPointerException from toUpperCase.
    String key = dialect.toUpperCase();
    return scriptsByDialect.containsKey(key);
  }

  public static ScriptCatalog forDialect(String dialect) throws CastException {
    // The dialect is upper-cased the same way isSupported does it, so both methods agree on which
    // dialects are known.
    String key = dialect.toUpperCase();
    // Never returns null: an unknown dialect yields a catalog over its own empty table rather than
    // an error. Callers that must tell a known dialect from an unknown one should check
    // isSupported first.
    ScriptCatalog result = new ScriptCatalog();
    if (scriptsByDialect.containsKey(key)) {
      // A known dialect's catalog takes the static table itself, not a copy, so every catalog for
      // PARQUET reads the same entries as the registry.
      result.scripts = scriptsByDialect.get(key);
    }
    return result;
  }

}
