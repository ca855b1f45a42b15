/*
 * For a DROP statement, deletes every file in the resolved folder whose base name matches the
 * table name, ignoring case, and logs the folder listing before and after. When the resolved path
 * is not a folder, its parent folder is scanned instead. Any exception is rethrown as a
 * ProcessingException that carries its message.
 */
package TelveTra;

public class DropTableAction implements Operation {

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute(InputConfig inputConfig)
            throws ProcessingException {
        try {
            ConnectionHolder cnxn = (ConnectionHolder) inputConfig.getAttribute("connection");
            Statement2 qry = (Statement2) inputConfig.getAttribute("query");
            // Statements of any other type leave execute with no effect.
            if (qry.getType() == StatementType.DROP) {
                String tableName = qry.getTable().getName();

                //get the list of objects to be dropped
                String rawUri = PathResolver.resolve(inputConfig);
                String[] files;

                if (FileDeleter.isFolder(inputConfig, rawUri)) {
                    files = FileDeleter.list(inputConfig, rawUri, "*");
                } else {
                    // A path that is not a folder is treated as a file inside the folder to scan,
                    // so its parent is listed.
                    rawUri = StringUtils2.getParent(rawUri);
                    files = FileDeleter.list(inputConfig, rawUri, "*");
                }

                StringBuilder sb = new StringBuilder();
                for (String s : files) {
                    sb.append(s).append("  ");
                    String baseName = StringUtils2.getBaseName(s);
                    // Several files can match, and each one is deleted and logged.
                    if (StringUtils2.equalsIgnoreCase(baseName, tableName)) {
                        FileDeleter.delete(inputConfig, s);
                        cnxn.log("Successfully dropped table:" + s, 2);
                    }
                }

                // The "before" listing is built inside the delete loop, so it still names the
                // files that loop just deleted.
                cnxn.log("List of available files before DROP table:" + sb.toString(), 4);

                // Clears the builder so the "after" listing does not repeat the earlier names.
                sb.setLength(0);

                // The path is resolved and the folder listed again, this time with the pattern
                // "*." instead of "*".
                rawUri = PathResolver.resolve(inputConfig);
                if (FileDeleter.isFolder(inputConfig, rawUri)) {
                    files = FileDeleter.list(inputConfig, rawUri, "*.");
                } else {
                    rawUri = StringUtils2.getParent(rawUri);
                    files = FileDeleter.list(inputConfig, rawUri, "*.");
                }

                for (String s : files) {
                    sb.append(s).append("  ");
                }
                cnxn.log("List of available files after DROP table:" + sb.toString(), 4);

            }
        } catch (Exception ex) {
            // Every exception, including a ProcessingException from the helpers, is replaced by a
            // new one that keeps only the message text.
            throw new ProcessingException("", StringUtils2.getErrorMessage(ex));
        }
    }
}
