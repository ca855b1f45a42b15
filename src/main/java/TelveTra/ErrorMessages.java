/*
 * Supplies Japanese message text for English message keys and builds translated errors. The
 * constructor fills the table once. translate consults it only when the locale equals
 * Messages.JAPANESE and otherwise returns the key. createError hands the shared instance to
 * Messages.createError as the translator. Keys are the exact English strings callers pass, so a
 * key edited here without its callers, or the reverse, quietly falls back to the English key.
 */
package TelveTra;

import java.util.Hashtable;

public class ErrorMessages implements MessageTranslator {
    /**
     * The single shared translator used by createError. It is built when the class is initialized,
     * so its table is filled before any lookup.
     */
    public static ErrorMessages instance = new ErrorMessages();

    /**
     * Maps English key text to the stored translation. It is written only in the constructor and
     * read by translate afterwards.
     */
    private Hashtable<String, String> translations = null;

    /**
     * Each instance, including any subclass instance, builds its own table here.
     */
    protected ErrorMessages() {
        translations = new Hashtable<String, String>();

        // The {0} and {1} markers appear in both key and value. Keep the same indexes when editing
        // a translation.
        translations.put("URL is null or empty.", "URL \u304c null \u307e\u305f\u306f\u7a7a\u3067\u3059\u3002");
        translations.put("The new attachment URL could not be retrieved: {0}", "\u65b0\u3057\u3044\u6dfb\u4ed8\u30d5\u30a1\u30a4\u30eb\u306eURL\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f: {0}");
        translations.put("The local filename is invalid.", "\u6307\u5b9a\u3055\u308c\u305f\u30ed\u30fc\u30ab\u30eb\u30d5\u30a1\u30a4\u30eb\u540d\u304c\u7121\u52b9\u3067\u3059\u3002");
        translations.put("Your parameter names and values must contain the same number of entries.", "\u30d1\u30e9\u30e1\u30fc\u30bf\u540d\u306e\u30a8\u30f3\u30c8\u30ea\u6570\u306f\u30d1\u30e9\u30e1\u30fc\u30bf\u5024\u306e\u30a8\u30f3\u30c8\u30ea\u6570\u3068\u540c\u3058\u3067\u306a\u3051\u308c\u3070\u306a\u308a\u307e\u305b\u3093\u3002");
        translations.put("This operation is not supported in the GAE platform.","\u3053\u306e\u64cd\u4f5c\u306fGAE\u30d7\u30e9\u30c3\u30c8\u30d5\u30a9\u30fc\u30e0\u3067\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
        translations.put("Invalid URL: {0}","\u7121\u52b9\u306aURL: {0}");
        translations.put("The remote file must be specified.","\u30ea\u30e2\u30fc\u30c8\u30d5\u30a1\u30a4\u30eb\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059!");
        translations.put("The user, password, or site URL cannot be empty.","\u30e6\u30fc\u30b6\u30fc\u3001\u30d1\u30b9\u30ef\u30fc\u30c9\u3001\u307e\u305f\u306fWeb\u30b5\u30a4\u30c8\u306eURL\u3092\u7a7a\u306b\u3059\u308b\u3053\u3068\u306f\u3067\u304d\u307e\u305b\u3093\u3002");
        translations.put("The site URL cannot be empty.","Web\u30b5\u30a4\u30c8\u306eURL\u3092\u7a7a\u306b\u3059\u308b\u3053\u3068\u306f\u3067\u304d\u307e\u305b\u3093\u3002");
        translations.put("Each MetadataName must have a corresponding MetadataValue.","\u5404MetadataName\u306b\u5bfe\u5fdc\u3059\u308bMetadataValue\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
        translations.put("To perform Single Sign On, you must use the NTLM or NEGOTIATE Auth Scheme.","NTLM\u3068NEGOTIATE\u8a8d\u8a3c\u65b9\u5f0f\u3067\u30b7\u30f3\u30b0\u30eb\u306a\u30b5\u30a4\u30f3\u30aa\u30f3\u306e\u307f\u3092\u4f7f\u7528\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u3059\u3002");
        translations.put("You must either set a password, provide an auth cookie, or enable SSO to connect to SharePoint.","SharePoint\u306b\u63a5\u7d9a\u3059\u308b\u306b\u306f\u3001\u30d1\u30b9\u30ef\u30fc\u30c9\u306e\u8a2d\u5b9a\u3001\u8a8d\u8a3c\u30af\u30c3\u30ad\u30fc\u306e\u8a2d\u5b9a\u3001SSO\u306e\u6709\u52b9\u5316\u306e\u3044\u305a\u308c\u304b\u3092\u884c\u3046\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
        translations.put("You must either set an auth cookie or specify a username and password to connect to SharePoint Online.","SharePoint\u30aa\u30f3\u30e9\u30a4\u30f3\u306b\u63a5\u7d9a\u3059\u308b\u306b\u306f\u3001\u8a8d\u8a3c\u30af\u30c3\u30ad\u30fc\u3092\u8a2d\u5b9a\u3059\u308b\u304b\u3001\u307e\u305f\u306f\u30e6\u30fc\u30b6\u30fc\u540d\u3068\u30d1\u30b9\u30ef\u30fc\u30c9\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
        translations.put("You must specify the Location connection string property or specify the Schema Directory where the schema file will be written.","Location\u63a5\u7d9a\u6587\u5b57\u5217\u30d7\u30ed\u30d1\u30c6\u30a3\u3092\u6307\u5b9a\u3059\u308b\u304b\u3001\u307e\u305f\u306f\u30b9\u30ad\u30fc\u30de\u30d5\u30a1\u30a4\u30eb\u304c\u66f8\u304d\u8fbc\u307e\u308c\u308bSchemaDirectory\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
        translations.put("The list must be specified.","\u30ea\u30b9\u30c8\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
        // Here the value places {1} before {0}, so a translation may reorder the markers but must
        // not renumber them.
        translations.put("Specify the {0} to delete data from {1}.","{1}\u304b\u3089\u30c7\u30fc\u30bf\u3092\u524a\u9664\u3059\u308b\u305f\u3081\u306b\u306f\u3001{0}\u3092\u6307\u5b9a\u3057\u307e\u3059\u3002");
        translations.put("The list in which the item is to be inserted must be specified.","\u9805\u76ee\u304c\u633f\u5165\u3055\u308c\u308b\u30ea\u30b9\u30c8\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
        // Lookup is an exact, case-sensitive match on the whole key. This key's text, including
        // its spacing, must match the callers' string character for character.
        translations.put("Specify the {0} column  to update data in the {1} table.","{1}\u30c6\u30fc\u30d6\u30eb\u306b\u30c7\u30fc\u30bf\u3092\u66f4\u65b0\u3059\u308b\u305f\u3081\u306b\u306f\u3001{0}\u5217\u3092\u6307\u5b9a\u3057\u307e\u3059\u3002");
        translations.put("Invalid Id.","\u7121\u52b9\u306aID\u3002");
        translations.put("A taxonomy field with the name {0} could not be located.","{0}\u3068\u3044\u3046\u5206\u985e\u6cd5\u30d5\u30a3\u30fc\u30eb\u30c9\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
        translations.put("Unsupported operator in filter criteria: [{0}]","\u30d5\u30a3\u30eb\u30bf\u57fa\u6e96\u306b\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u306a\u3044\u6f14\u7b97\u5b50\u304c\u3042\u308a\u307e\u3059: [{0}]");
        translations.put("There may be additional results to return that were missed by the query. Specify a higher page size to get all results.","\u30af\u30a8\u30ea\u306b\u3088\u3063\u3066\u8fd4\u3055\u306a\u3044\u7d50\u679c\u304c\u3042\u308b\u304b\u3082\u3057\u308c\u307e\u305b\u3093\u3002\u3059\u3079\u3066\u306e\u7d50\u679c\u3092\u53d6\u5f97\u3059\u308b\u305f\u3081\u306b\u306f\u3001\u3088\u308a\u5927\u304d\u306a\u30da\u30fc\u30b8\u30b5\u30a4\u30ba\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
        // From here the values are English. The Japanese locale therefore receives English text
        // for these keys, and for some of them the value's wording differs from the key. The
        // value, not the key, is what gets returned.
        translations.put("The request to SharePoint Online could not be authenticated. {0}", "The request to SharePoint Online could not be authenticated. {0}"); 
        translations.put("The authentication cookie could not be retrieved from SharePoint Online.", "The authentication cookie could not be retrieved from SharePoint Online. {0}"); 
        translations.put("The table name is required", "The table name is required"); 
        translations.put("The File connection property is required", "The File connection property is required"); 
        translations.put("The connection Id does not exist.", "The connection Id does not exist.");
        translations.put("The URL is required", "The URL is required");
        translations.put("Connection set property error, Property: {0} , Value: {1}", "Connection set property error, Property: {0} , Value: {1}");
        translations.put("Connection set property failed.", "Connection set property failed.");
        translations.put("The XML could not be parsed: {0}", "The XML could not be parsed: {0}");
        translations.put("Retrieving SharePoint host name failed.", "Retrieving SharePoint host name is failed.");
        translations.put("Retrieving SharePoint realm failed.", "Retrieving SharePoint realm is failed.");
        translations.put("The {0} column is not found.", "The {0} column is not found."); 
        translations.put("The {0} query is invalid. Error: {1}", "The {0} query is invalid. Error: {1}"); 
        translations.put("The value in set clause could not be evaluated.", "The value in set clause could not be evaluated."); 
        translations.put("The column in set clause MUST be the general column.", "The column in set clause MUST be the general column."); 
        translations.put("The statement is not an UPDATE statement.", "The statement is not the update statement."); 
        translations.put("The '{0}' table is not supported in REST API.", "The '{0}' table is not supported in REST API."); 
        translations.put("The batch operation is not supported for the '{0}' table.", "The batch operation does not support for the '{0}' table."); 
        // Japanese values resume here, but the table mixes both kinds, so check the value before
        // assuming a key is translated.
        translations.put("Both a List and an ItemId must be specified to return Attachments.","\u6dfb\u4ed8\u30d5\u30a1\u30a4\u30eb\u3092\u8fd4\u3059\u306b\u306f\u3001List\u3068ItemId\u306e\u4e21\u65b9\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002"); 
        translations.put("Both a List and an ColumnName must be specified to return GetValidTerms.", "Both a List and an ItemId must be specified to return GetValidTerms."); 
        translations.put("The List must be specified to return Views.", "\u30af\u30a8\u30ea\u3067\u8981\u6c42\u3059\u308b\u30d3\u30e5\u30fc\u306e\u57fa\u306b\u306a\u308b\u30ea\u30b9\u30c8\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044\u3002"); 
    }

    @Override
    public String translate(String locale, String key) {
        // Defaults to the key itself, so any key missing from the table comes back unchanged.
        String localized = key;

        // locale must not be null, since equals is called on it. A null key would make
        // Hashtable.get throw a NullPointerException. Every other locale skips the table.
        if (locale.equals(Messages.JAPANESE)) {
            String trans = translations.get(key);

            // An empty stored value is treated like a missing one and falls back to the key.
            if (!StringUtils2.isNullOrEmpty(trans)) {
                localized = trans;
            }
        }

        return localized;
    }
    
    /**
     * Passes the varargs params, the locale and the key to Messages.createError together with the
     * shared instance.
     */
    public static ProcessingException createError(String locale, String key, Object... params) {
    	return Messages.createError(instance, locale, key, params);
    }
}
