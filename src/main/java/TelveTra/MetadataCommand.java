/*
 * Produces column metadata rows for a Parquet source. With AggregateFiles on, the location comes
 * from listing the folder and taking the first file, or the first whose path contains
 * MetadataDiscoveryURI. Otherwise it comes from the table lookup for the requested TableName. A
 * file named "ListColumns" is then downloaded from that location and parsed into ColumnInfo
 * entries, and each kept column becomes one committed row. The finally block removes the
 * downloaded file according to connection properties and clears its cache entry.
 */
package TelveTra;

import java.io.File;
import java.util.ArrayList;

public class MetadataCommand implements Operation {
    /**
     * When true and AggregateFiles is on, a single row carrying the resolved URI is written and no
     * columns are read.
     */
    private final boolean keepFiles;

    public MetadataCommand() {
        this.keepFiles = false;
    }

    public MetadataCommand(boolean keepFiles) {
        this.keepFiles = keepFiles;
    }

    /**
     * Generates metadata for the Parquet data source. List of columns is downloaded from a file named "ListColumns".
     * 
     * @param input The InputConfig instance representing the request
     */
    @Override
    public void execute(InputConfig input) throws ProcessingException {
        ConnectionHolder connection = (ConnectionHolder) input.getAttribute("connection");
        // Downloaded files are deleted unless DeleteDownloadedFiles is false.
        boolean deleteFiles = ErrorContext.toBoolean(connection.getProperty("DeleteDownloadedFiles"), true);
        Record values = input.getRecord();
        ErrorContext.validate(input.getArguments(), values, false);
        String directory = null;
        String schemaName = null;
        String tableName = null;
        String ruleage = null;
        schemaName = ErrorContext.coalesce(input.getParameter("SchemaName"), connection.getSchema());
        String input_table_name = input.getParameter("TableName");
        String datamodel = connection.getProperty("datamodel");
        String tableName_property = connection.getProperty("TableName");
        // Table name used for non-relational rows: "ParquetData" unless the TableName property is
        // set.
        tableName = (ErrorContext.isEmpty(tableName_property) ? "ParquetData" : tableName_property);
        // When true, the finally block does not delete the downloaded file.
        boolean _sys_data = ErrorContext.toBoolean(connection.getProperty("_sys_data"), false);

        // This first loader is used only for listing files and for its folder prefix.
        RemoteFileLoader rfl = new RemoteFileLoader(input, values, connection);

        // Metadata discovery from parquet file and folder
        try {
            directory = "";
            if(connection.getBoolean("AggregateFiles", false)){
                ArrayList<RemoteFileEntry> fileList = rfl.listFiles();
                
                // An empty folder is logged and the method returns with no rows; ruleage is still
                // null, so the finally block deletes nothing.
                if(fileList.size() == 0) {
                    connection.log("Directory specified in URI does not contain any Parquet file.", 2, "META", "Schema");
                    return ;
                }
                
                if(!ErrorContext.isEmpty(connection.getProperty("MetadataDiscoveryURI"))) {
                    String metadataDiscoveryURI = connection.getProperty("MetadataDiscoveryURI");
                    // Substring match on each listed path; the first match sets directory to the
                    // folder plus that path.
                    for(RemoteFileEntry fileQI : fileList) {
                        if(fileQI.getPath().contains(metadataDiscoveryURI)) {
                            directory = rfl.folder + fileQI.getPath();
                            break;
                        }
                    }
                    if(ErrorContext.isEmpty(directory)) {
                        throw ErrorMessages3.error("File specified in MetadataDiscoveryURI not found in directory specified in URI");
                    }
                } else {
                    directory = rfl.folder + fileList.get(0).getPath();
                }
                
                // The row's other:uri column carries the resolved path, and returning here skips
                // the download.
                if(this.keepFiles) {
                    values = input.newRow();
                    values.reset(null);
                    values.put("BaseCatalogName", connection.getCatalog());
                    values.put("BaseSchemaName", connection.getSchema());
                    values.put("TableName", tableName);
                    values.put("DataTypeName", "string");
                    values.put("ColumnName", "TableURI");
                    values.put("other:uri", directory);
                    input.commitRow();
                    return;
                }
            } else {
                    
                input_table_name = input.getParameter("TableName");
                
                // Without aggregation, a table name is required to look up its location.
                if(ErrorContext.isEmpty(input_table_name)){
                    throw ErrorMessages3.error("TableName must be specified when 'AggregateFiles' is set to false");
                }
                tableName = input_table_name;
                
                XTable[] results = connection.getTables(null, ErrorContext.coalesce(input.getParameter("SchemaName"), connection.getSchema()), input_table_name);

                // Only the first matching table is used; no match leaves directory empty and
                // triggers the error below.
                if(results.length > 0) {
                    directory = results[0].getValue("other:uri");
                }
                
            }

            if(ErrorContext.isEmpty(directory)) {
                throw ErrorMessages3.error("Directory specified in URI does not contain any Parquet file matching TableName: {0}", new Object[]{tableName});
            }

            // A new loader rooted at the resolved location replaces the first one.
            rfl = new RemoteFileLoader(directory, input, values, connection);
            // Download file containing list of columns in Parquet file
            ruleage = rfl.downloadFile("ListColumns");
            try {
                // Read columns
                ParquetFileReader reader = new ParquetFileReader();
                ArrayList<ColumnInfo> fullList = reader.readRecords(ruleage, input);
                // In the relational model each column's table comes from columnDefault, and only
                // columns of the requested table are kept; otherwise every column is attributed to
                // tableName.
                boolean relational = ErrorContext.areEqual(datamodel, "relational");
                for(ColumnInfo c : fullList) {
                    String name = relational ? c.columnDefault : tableName;

                    if(relational && !ErrorContext.areEqual(name, input_table_name)) {
                        continue;
                    }
                    input.setValue("ColumnName", c.name);
                    input.setValue("DataTypeName", c.typeName);
                    input.setValue("IsKey", ErrorContext.asString(c.autoIncrement));

                    if(!ErrorContext.isEmpty(c.remarks)) {
                        input.setValue("References", c.remarks);
                    }

                    // A value of "-1" means scale or precision is absent, so the column is left
                    // unset.
                    if(!ErrorContext.areEqual(c.decimalDigits, "-1")) {
                        input.setValue("NumericScale", c.decimalDigits);
                    }

                    if(!ErrorContext.areEqual(c.size, "-1")) {
                        input.setValue("NumericPrecision", c.size);
                    }
                    input.setValue("TableName", name);
                    input.setValue("IsNullable", c.nullable);
                    input.setValue("BaseSchemaName", schemaName);
                    input.setValue("BaseCatalogName", connection.getCatalog());
                    input.commitRow();
                }
            } catch(Exception ex) {
                // A parse failure is logged and the cached ListColumns copy is removed when
                // caching is enabled; the error is then rethrown wrapped in MetadataReadException.
                connection.log(ErrorContext.errorMessage(ex), 0, "META", "Schema");

                if(CachePolicy.isEnabled(CachePolicy.resolve(connection, values)) && new File(ruleage).isFile()) {
                    RemoteFileLoader.deleteFile(ruleage);
                }
                throw new MetadataReadException(ex);
            }
        } catch(Exception ex) {
            // MetadataReadException passes through unchanged; every other exception is wrapped in
            // EvaluationException.
            if(ex instanceof MetadataReadException) {
                throw (MetadataReadException) ex;
            }
            throw new EvaluationException(ex);
        } finally {
            try {
                // Delete files only if DeleteDownloadedFiles = True is set
               if(deleteFiles && !_sys_data && rfl.transport != SourceType.LOCAL_FILE && !ErrorContext.isEmpty(ruleage)) {
                   RemoteFileLoader.deleteFile(ruleage);
               }
            } catch(Exception ex) {
                // Suppress exception if file cannot be deleted
            }
            // In all cases, mark the ListColumns file as no longer available
            RemoteFileLoader.clearCachedFile(connection, ruleage, "ListColumns");
        }
    }

    @Override
    public String getDescription() {
        // No description is provided.
        return "";
    }
}
