/*
 * Turns a source URI taken from connection properties into a file source, lists the files it holds
 * and reads or downloads one of them to a local path. The constructor calls initialize, which
 * chooses between the URI and a path override, builds the FileSource and sets the transport, local
 * path and include filter. listFiles and downloadFile then read those fields. downloadFile may run
 * initialize again when needsDownload asks for it. On failure it cancels the task, closes the
 * handle and removes the local file and its cache entry. matchesFilter applies the comma-separated
 * IncludeFiles patterns both when listing and when checking the URI.
 */
package TelveTra;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RemoteFileLoader  {

    private final InputConfig config;
    private final Record context;
    private final ConnectionHolder properties;
    private final String path;

    private FileSource fileSource;
    public SourceType transport;
    /**
     * Comma-separated patterns from IncludeFiles, set to "*" when that property is blank.
     */
    private String includeFiles;
    private FileHandle handle;
    /**
     * Local target of downloadFile; it is null when no path override was given.
     */
    private String localPath;
    public String folder;

    public RemoteFileLoader(InputConfig config, Record context, ConnectionHolder properties) throws ProcessingException {
        this("", config, context, properties);
    }

    public RemoteFileLoader(String path, InputConfig config, Record context, ConnectionHolder properties)
            throws ProcessingException {
        this.path = path;
        this.config = config;
        this.context = context;
        this.properties = properties;
        this.initialize();
    }

    public ArrayList<RemoteFileEntry> listFiles() throws ProcessingException {
        ArrayList<RemoteFileEntry> result = new ArrayList<RemoteFileEntry>();
        String key2 = UriUtils.getUri(properties, context);
        // HTTP and HTTPS sources are not listed through a handle: the URI itself is the only
        // candidate, returned as one file entry.
        if (transport == SourceType.HTTP || transport == SourceType.HTTPS) {
            // A single remote file, listed only if it passes the include filter.
            if (matchesFilter(key2, includeFiles)) {
                try {
                    result.add(new RemoteFileEntry(transport, key2, StringUtils2.lastSegment(key2), true));
                } catch (Exception ig) {
                }
            }
            return result;
        }
        FileHandle fh = TransportFactory.getInstance().open(fileSource);
        fileSource.setProperty("IncludeFiles", includeFiles);
        try {
            ArrayList<RemoteFileEntry> entries = fh.listEntries(new RemoteFileEntry(fileSource.getSourceType(), fileSource.getPath()));
            // Local files are split on the platform separator and other sources on "/". The last
            // segment names any entry added below, or "" when the path has no segments.
            String[] segments = StringUtils2.split(fileSource.getPath(), true, pathSeparator(transport == SourceType.LOCAL_FILE), true);
            String key3;
            if (segments.length == 0) {
                key3 = "";
            } else {
                key3 = segments[segments.length - 1];
            }
            if (transport == SourceType.LOCAL_FILE) {
                properties.logEvent("diskio", "FileRead"); // say LOCAL
            }
            // An empty listing still yields one entry. A local path is always taken as a single
            // file, while a remote path is added only if the URI passes the include filter.
            if (entries.size() == 0
                    && transport == SourceType.LOCAL_FILE) { // nothing listed but it is LOCAL.
                entries.add(new RemoteFileEntry(transport, fileSource.getPath(), key3, true));
            } else if (entries.size() == 0 && matchesFilter(key2, includeFiles)) { // Remote file
                entries.add(new RemoteFileEntry(transport, fileSource.getPath(), key3, true));
            }
            // Only entries flagged as files are returned, so folder entries are dropped.
            for (RemoteFileEntry entry : entries) {
                if (entry.isFile()) {
                    result.add(entry);
                }
            }
        } finally {
            // The handle is closed even when listing throws.
            fh.close();
        }
        return result;
    }

    public static String fileNameOf(String path) {
        return StringUtils2.baseName(path);
    }

    public static void deleteFile(String path) throws ProcessingException {
        File file = new File(path);
        // A path with no file behind it is left alone.
        if (file.exists()) {
            file.delete();
        }
    }

    public static void clearCachedFile(ConnectionHolder properties, String localPath, String sessionId)
            throws ProcessingException {
        // A blank path, or a provider named POWERBI, leaves the cache untouched.
        if (StringUtils2.isBlank(localPath)) {
            return;
        }
        if (isPowerBi()) {
            return;
        }

        try {
            FileCache cache = new FileCache(
                    properties.getConnection(), localPath, sessionId);
            // The file and its cache record are removed only when a record exists and matches the
            // given session id. downloadFile passes "*" here during its cleanup.
            if (cache.exists() && cache.matches(sessionId)) {
                FileUtils.delete(localPath);
                cache.remove(properties.getConnection());
            }
        } catch (Exception ex) {
            // Any failure is rethrown with code "500" and the described cause.
            throw new ProcessingException("500", StringUtils2.describe(ex));
        }
    }

    public static String getProviderName() {
        return "JDBC";
    }

    public static boolean isPowerBi() {
        return StringUtils2.equalsIgnoreCase(getProviderName(),
                "POWERBI");
    }

    public String downloadFile(String streamName) throws Exception {
        DownloadTask task = null;
        try {
            // streamName serves as the session id. When needsDownload returns true, initialize
            // rebuilds the file source, transport and local path before the read.
            boolean needs = needsDownload(properties, localPath, streamName);
            if (needs) {
                initialize();
            }
            // A remote source gets a FileDownloadTask writing to localPath, submitted to the file
            // source. A local source is read in place and only logged.
            if (transport != SourceType.LOCAL_FILE) { // Remote file
                properties.logMessage("Initiating file Download: " + path, 2, "META", "Schema");
                task = new FileDownloadTask(localPath, false);
                fileSource.submit(task);
            } else {
                properties.logEvent("diskio", "FileRead"); // Say LOCAL.
            }
            handle = TransportFactory.getInstance().open(fileSource);
            RemoteFileEntry entry = new RemoteFileEntry(fileSource.getSourceType(), fileSource.getPath());
            if (transport == SourceType.LOCAL_FILE) {
                properties.logMessage("Reading file: " + localPath, 2, "META", "Schema");
            } else {
                properties.logMessage("Downloading file: " + fileSource.getPath()
                        + " to location: " + localPath,
                        2, "META", "Schema");
            }
            // The caller receives localPath, which is null when the loader was built without a
            // path override (see resolveLocalPath).
            handle.open(entry);
            return localPath;
        } catch (Exception ex) {
            // Failure cleanup first cancels the download task, ignoring errors from the cancel.
            if (task != null) { // terminate the task.
                try {
                    task.cancel();
                } catch (Exception ig) {
                }
            }
            // If closing the handle or deleting the file fails, the original error is thrown as a
            // ProcessingException. The cache entry is cleared either way.
            if (handle != null) {
                try {
                    handle.close();
                    deleteFile(localPath);
                } catch (Exception ig) {
                    throw new ProcessingException("", StringUtils2.describe(ex));
                } finally {
                    clearCachedFile(properties, localPath, "*");
                }
            }
            // A TransferException reaches the caller unchanged, and every other error is wrapped
            // with an empty code.
            if (ex instanceof TransferException) {
                throw ex;
            }
            throw new ProcessingException("", StringUtils2.describe(ex));
        } finally {
            // This runs on success too, so a finished task is cancelled and the handle closed on
            // every path. The handle field keeps its last value after the call.
            if (task != null) { // terminate the task.
                try {
                    task.cancel();
                } catch (Exception ig) {
                }
            }
            if (handle != null) {
                handle.close();
            }
        }
    }

    public String getFileName() {
        return fileSource.getPath();
    }

    private void initialize() throws ProcessingException {
        try {
            includeFiles = StringUtils2.defaultIfBlank(
                    properties.getProperty("IncludeFiles"), "*");
            String key = UriUtils.getUri(properties, context);
            // A blank URI is rejected before anything else is built.
            if (StringUtils2.isBlank(key)) {
                throw ErrorMessages3.error("URI connection property cannot be empty.");
            }
            folder = UriUtils.getScheme(key);
            Record record = config.getRecord();
            StringUtils2.checkRecord(context, record, false);
            // The local folder is TemporaryLocalFolder, or Location when that is blank.
            String key3 = StringUtils2.defaultIfBlank(
                    properties.getProperty("TemporaryLocalFolder"),
                    properties.getProperty("Location"));
            // A URI that does not end in a separator and whose last segment fails the filter is
            // treated as a folder. For example, with IncludeFiles "csv", ".../reports" fails
            // "*.csv" and becomes ".../reports/".
            if (!(key.endsWith("/") || key.endsWith("\\"))) { // Last segment is file, so validate
                if (!matchesFilter(key, includeFiles)) {
                    // Might be a folder after all.
                    key += "/"; // append as folder.
                }
            }
            // A path override replaces the URI. A file with the same safe name already in the
            // local folder is used first, and otherwise the path itself.
            if (!StringUtils2.isBlank(path)) { // overrides URI
                String file = key3 + "/" + StringUtils2.toSafeName(fileNameOf(UriUtils.normalizePath(path)));
                if ((new File(file)).isFile()) { // Use the local file instead of the remote one.
                    key = file;
                } else {
                    key = path; // use the specified path instead of the URI.
                }
            }
            // Record preparation and config are applied before the FileSource is built from them.
            PathResolver.prepare(record, this.properties);
            UriUtils.applyConfig(config, record, properties);
            fileSource = new FileSource(config, record, key);
            transport = fileSource.getSourceType();
            // This must come last because resolveLocalPath reads transport and fileSource.
            localPath = resolveLocalPath(properties, path);
        } catch (Exception ex) {
            throw new ProcessingException("", StringUtils2.describe(ex));
        }
    }

    private static boolean needsDownload(ConnectionHolder properties, String localPath, String sessionId)
            throws ProcessingException {

        if (isPowerBi()) {
            return false;
        }

        try {
            // A path ending in either separator is a folder and never needs a download.
            if (StringUtils2.endsWith(localPath, "/", false) || StringUtils2.endsWith(localPath, "\\", false)) {
                return false; // The path is a folder.
            }
            FileCache cache = new FileCache(
                    properties.getConnection(), localPath, sessionId);
            // An existing cache record for this path and session means no download. Otherwise the
            // outdated check runs and a record is stored, so the next call with the same session
            // returns false.
            if (cache.exists()) {
                return false;
            }
            boolean result = FileUtils.isOutdated(localPath);
            cache.store(properties.getConnection());
            return result;
        } catch (Exception ex) {
            throw new ProcessingException("500", StringUtils2.describe(ex));
        }
    }

    private static boolean matchesFilter(String uri, String filter) {
        // A null filter matches nothing.
        if (filter == null) {
            return false;
        }
        for (String wc : StringUtils2.split(filter, true, ",")) {
            // NOEXT matches a URI whose last segment has no dot, and no other pattern step applies
            // to it.
            if (StringUtils2.equalsIgnoreCase(wc, "NOEXT")) {
                if (StringUtils2.lastSegment(uri).indexOf('.') == -1) { // match only if no extension.
                    return true;
                }
                continue;
            }
            String wcp = wc;
            // Each pattern becomes a wildcard: ".csv" becomes "*.csv", "csv" becomes "*.csv", and
            // a pattern starting with "*" or an empty one is kept as is.
            if (wc != null && wc.length() > 0) {
                char firstChar = wc.charAt(0);
                if (firstChar == '.') {
                    wcp = "*" + wc;
                } else if (firstChar != '*') {
                    wcp = "*." + wc;
                }
            }
            if (StringUtils2.wildcardMatch(wcp, uri)) {
                return true;
            }
        }
        return false;
    }

    private String pathSeparator(boolean considerUNC) {
        return considerUNC ? File.separator : "/";
    }

    private String resolveLocalPath(ConnectionHolder properties, String path) throws Exception {
        // Without a path override there is no local target, and null is returned.
        if (StringUtils2.isBlank(path)) { // no path override given.
            return null;
        }
        if (transport != SourceType.LOCAL_FILE) {
            // Check for the Temporary local folder property so we can
            // download the remote file to a local location.
            String parentFolder = StringUtils2.defaultIfBlank(
                    properties.getProperty("TemporaryLocalFolder"),
                    properties.getProperty("Location"));
            // The folder must exist as a directory before a remote file can be downloaded into it.
            if (!(new File(parentFolder)).isDirectory() || !(new File(parentFolder)).exists()) {
                throw ErrorMessages3.error("directory specified in 'TemporaryLocalFolder' connection property does not exist.");
            }
            // For HTTP and HTTPS the local file is named after the override path. Other remote
            // transports use the file source's path. Both names pass through toSafeName.
            if (transport == SourceType.HTTP || transport == SourceType.HTTPS) {
                return parentFolder + File.separator + StringUtils2.toSafeName(fileNameOf((UriUtils.normalizePath(path))));
            }
            return parentFolder + File.separator + StringUtils2.toSafeName(fileNameOf(fileSource.getPath()));
        } else {
            // A local source is read where it is, so its own path is returned.
            return fileSource.getPath();
        }
    }
}
