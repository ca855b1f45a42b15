package TelveTra;

import java.io.FileInputStream;
import java.util.List;
import java.util.Vector;

public abstract class AbstractFileWriteCommand implements Operation {
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public final void execute(InputConfig ic) throws ProcessingException {
        SessionConnection session = (SessionConnection) ic.get("connection");
        Statement2 query = (Statement2) ic.get("query");
        String tableName = query.getNode().getTableName();
        // whether the existing item is downloaded before the command runs
        boolean fetchExisting = true;
        // Check if we have a storage account configured
        String storage = StorageSupport.getStorageRoot(session, null);
        boolean targetExists;
        String fileName;
        // if a container is configured
        if (StorageSupport.isStorageConfigured(storage)) {
            // With storage configured, the command runs against a local temp copy that is uploaded
            // afterwards.
            targetExists = false;
            // get a new metadata request handler
            MetadataRequest request = session.getMetadataRequest(
                session.getCatalog(), session.getSchema(), tableName);
            // check if the table exists
            boolean tableExists = request.tableExists(tableName);

            // if the table exists
            if (tableExists) {
                // retrieve the table metadata
                TableMetadata metadata = request.getTableMetadata(tableName);
                // parse the resource parameters
                String resourcePath = StringUtils2.firstNonEmpty(
                    metadata.getProperty("other:uri"), metadata.getProperty("other:absolutepath"));
                // The "other:uri" property wins over "other:absolutepath" when both are set.
                fileName = resourcePath;
                // set the table exists flag
                targetExists = true;
            } else {
                fileName = null;
            }
            // process the various commands
            if (query.getType() == StatementType.INSERT) {
                // build the storage scope
                String folderPath = StringUtils2.endsWith(storage, "/", false) ?
                    storage : storage + "/";
                // only keep the existing content if the target exists and the insert mode does not replace it
                fetchExisting = targetExists &&
                    !StringUtils2.containsValue(
                        new String[] {"Overwrite", "Batch", "FilePerBatch"}, session.getProperty("InsertMode"), true);
                // An insert always writes a new file under the storage root named by
                // buildFileName, replacing the existing table path.
                fileName = folderPath + buildFileName(ic);
            } else if (!targetExists) {
                // Update and delete need an existing table to work on.
                throw ErrorMessages2.create("ListTables", "A table could not be found that matches {0}.", new Object[] {tableName});
            }
            // if the file name has no extension
            if (StringUtils2.isEmpty(
                (StringUtils2.getExtension(fileName)))) {
                // append the default file extension
                fileName = fileName + "." + getFileExtension();
            }
            // Declared outside the try so the finally block can close the handler and delete the
            // temp file even on failure.
            String tempFileName = null;
            FileHandler fileHandler = null;
            try {
                // create a temp file name
                String systemTempPath = StringUtils2.getTempDirectory();
                String baseName = StringUtils2.getFileName(fileName);
                // set the temp file name
                tempFileName = StringUtils2.combinePath(systemTempPath,
                                          baseName) + "_" +
                    StringUtils2.uniqueSuffix();
                // resolve the path
                LocalPath path = LocalPaths.open(
                    tempFileName, true);
                // reference the file object
                Record record = ic.newRecord();
                // update the record parameters
                StringUtils2.copyProperties(ic.getRecord(),
                                         record, false);
                // resolve the connection details
                StorageSupport.applyConnectionSettings(ic, record, session);
                // handle the file name
                FileRequest parameters = new FileRequest(ic,
                    record,
                    fileName);
                parameters.setLocalPath(
                    path);
                // resolve the file handler
                fileHandler = FileHandlers.getInstance().
                    create(parameters);
                FileLocation sessionHandle = new FileLocation(
                    parameters.getContainer(), parameters.getPath());
                try {
                    if (fetchExisting) {
                        // copy the existing item to the local file
                        fileHandler.download(sessionHandle);
                    }
                } finally {
                    // The local path is closed before the command runs, whether or not the
                    // download succeeded.
                    path.close();
                }
                // mark the local file name
                record.set("URI",
                                      tempFileName);
                // if this is not an insert command
                if (query.getType() != StatementType.INSERT) {
                    // mark the input source
                    record.set("InputStreamURI", tempFileName);
                }
                // set the target location to the temp file
                record.set("OutputStreamURI", tempFileName);
                // set the cache table url flag
                record.set("GetUriFromTableInfo", "false");
                // set the connection type
                record.set("ConnectionType",
                        SourceType.LOCAL_FILE.toString());
                // run the command against the local file
                ic.run(
                    selectCommand(query.getType()), record);
                // open the streams
                FileInputStream inputStream = new FileInputStream(tempFileName);
                // Upload happens only after the inner command has finished writing the temp file.
                try {
                    // upload the local file
                    fileHandler.upload(sessionHandle, inputStream);
                } finally {
                    // close the stream
                    inputStream.close();
                }
            } catch (Exception ex) {
                // log the error
                String errMessage = StringUtils2.getMessage(ex);
                if (session.getLogger() != null) {
                    session.getLogger().log(3, LogLevels.ERROR.forCode("500"), errMessage);
                }
                // check whether the command has an output table
                if (PathResolver.hasOutputTable(query.getNode())) {
                    // write the error to the output table
                    writeErrorResult(ic, errMessage);
                } else {
                    // throw the exception back to the user
                    throw new ProcessingException("", errMessage);
                }
            } finally {
                // close the resource
                if (fileHandler != null) {
                    fileHandler.close();
                }
                // remove the temp file
                if (tempFileName != null) {
                    // The temp file is always deleted, including after upload failures.
                    StringUtils2.deleteFile(tempFileName);
                }
            }
        } else {
            // run the matching command directly
            ic.run(
                this.selectCommand(query.getType()), ic.getRecord());
        }

    }

    protected abstract Operation createInsertCommand();
    protected abstract Operation createUpdateCommand();
    protected abstract Operation createDeleteCommand();
    protected abstract String getFileExtension();
    protected abstract String buildFileName(InputConfig ic) throws ProcessingException;

    private Operation selectCommand(StatementType type) {
        if (type == StatementType.INSERT) {
            return createInsertCommand();
        }
        if (type == StatementType.UPDATE) {
            return createUpdateCommand();
        }
        if (type == StatementType.DELETE) {
            return createDeleteCommand();
        }

        // Other statement types give null, which is then passed to ic.run.
        return null;
    }
    /**
     * Writes the error message into the rows of the output table
     * @param ic the command input
     * @param errorMessage the error message
     * @throws ProcessingException
     */
    private static void writeErrorResult(InputConfig ic,
                                         String errorMessage) throws ProcessingException {
        try {
            SessionConnection session = (SessionConnection) ic.get("connection");
            TempTableStore handle = session.getTempTables();
            Statement2 statement = (Statement2) ic.get(
                "query");
            // resolve the output table
            String fileUri = StringUtils2.firstNonEmpty(PathResolver.getOutputTable(statement.getNode()),
                statement.getNode().getTableName());
            ScopeNode targetResource = new ScopeNode(fileUri);
            // get the count of rows to update
            int updateCount = handle.find(
                targetResource).getCount();
            // if we have update rows
            if (updateCount > 0) {
                // get the row appender
                RowAppender appender = handle.getAppender();
                // get the columns
                List<ColumnInfo2> columns = handle.getColumns();
                // create one row per count
                for (int i = 0; i < updateCount; i++) {
                    appender.appendRow();
                }
                // build the error row from the columns
                Vector errorData = new Vector(columns.size());
                for (ColumnInfo2 column : columns) {
                    String value = null;
                    // get the column name
                    String columnName = column.getName();
                    // Columns other than AffectedRows, Success and ErrorMessage are left null in
                    // the error row.
                    if (columnName.equals("AffectedRows")) {
                        value = "0";
                    } else if (columnName.equals("Success")) {
                        value = "false";
                    } else if (columnName.equals("ErrorMessage")) {
                        value = errorMessage;
                    }
                    // write the result data
                    errorData.add((value));
                }
                // write the error data to each row
                for (int i = 0; i < updateCount; i++) {
                    // The same error data is written for every appended row.
                    appender.setRow(errorData);
                }
            }
        } catch (Exception ex) {
            // Any failure while writing error rows is rethrown with the original cause.
            throw new ProcessingException("",
                    ExceptionUtil.getMessage(ex), ex);
        }
    }


}
