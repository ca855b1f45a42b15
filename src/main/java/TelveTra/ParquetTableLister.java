/*
 * Lists Parquet files under the configured location and commits one InputConfig row per table. In
 * the relational data model, each file is downloaded and its internal table names are read; the
 * local copies are cleared afterwards even on failure. Otherwise a single aggregate table is
 * reported, or one table per file, named from the file or from its relative path. Each row is
 * written by setting properties on config_r and then calling commit, so execute must assign
 * config_r and connection before any register call.
 */
package TelveTra;

import java.io.File;
import java.util.ArrayList;

public class ParquetTableLister implements Operation {

  /**
   * Assigned at the start of each execute call and read by the register helpers.
   */
  private InputConfig config_r;

  /**
   * Defaults to true; when false, the AggregateFiles option is ignored and files are always listed
   * one by one.
   */
  private final boolean aggregateEnabled;

  private ConnectionHolder connection;

  public ParquetTableLister() {
    this.aggregateEnabled = true;
  }

  public ParquetTableLister(boolean aggregateEnabled) {
    this.aggregateEnabled = aggregateEnabled;
  }

  @Override
  public void execute(InputConfig config_r) throws ProcessingException {
    try {
      this.config_r = config_r;
      this.connection = (ConnectionHolder) config_r.getValue("connection");

      Record record = config_r.getRecord();
      StringUtils2.prepare(config_r.getPath(), record, false);

      RemoteFileLoader loader = new RemoteFileLoader(config_r, record, connection);

      ArrayList files = loader.listFiles();

      // An empty listing reports a message and returns normally, with no rows and no exception.
      if (files.size() == 0) {
        connection.report("Directory specified in URI does not contain any Parquet file.", 2,
            "META", "Schema");
        return;
      }

      boolean subFol = connection.getBooleanOption("IncludeSubdirectories", false);
      String datamodel = connection.getOption("datamodel");
      String userTableName = connection.getOption("TableName");
      // PathSeparator defaults to _, and any value containing a backslash is rejected.
      String pathSeparator = StringUtils2.orDefault(connection.getOption("PathSeparator"), "_");
      
      if(pathSeparator.contains("\\"))
        throw ErrorMessages3.error("Backslash (\\) as part of PathSeparator is not a valid value.");
      
      if (StringUtils2.isEmpty(userTableName)) {
        userTableName = "ParquetData";
      }

      if (StringUtils2.equalsIgnoreCase(datamodel, "relational")) {
        try {

          ParquetFileReader reader = new ParquetFileReader();

          for (RemoteFileEntry file : (ArrayList<RemoteFileEntry>) files) {

            RemoteFileLoader remoteFileLoader = new RemoteFileLoader(file.getPath(), config_r, record, connection);
            String localFileName = remoteFileLoader.downloadFile("ListTables");

            // The downloaded file's base name, cut at .parquet, is stored with every table read
            // from that file. Example: sales.parquet gives sales.
            String localFile = StringUtils2.splitOn(StringUtils2.baseName(localFileName), ".parquet")[0];

            for (String tableName : reader.readTableNames(localFileName))
              registerTableWithFile(tableName, tableLocation(file, remoteFileLoader), localFile);

          }
        } catch (Exception e) {
          // Failures in the relational branch are reported and end the listing without throwing.
          // The finally block still runs.
          connection.report(StringUtils2.messageOf(e), 2, "META",
              "Schema");
          return;
        } finally {
          // The cache is cleared for every listed file, including files that were never downloaded
          // because an earlier one failed.
          for (RemoteFileEntry file : (ArrayList<RemoteFileEntry>) files)
            RemoteFileLoader.clearCachedFile(connection, file.getPath(), "ListTables");
        }
      } else {
        // Handle case where files should be aggregated into a single table.
        if (aggregateEnabled && connection.getBooleanOption("AggregateFiles", false)) {
          // Aggregate mode commits one row named by the TableName option, or ParquetData by
          // default. It carries no other:uri.
          config_r.setProperty("TableName", userTableName);
          config_r.setProperty("TableType", "TABLE");
          config_r.setProperty("BaseCatalogName", connection.getCatalogName());
          config_r.setProperty("BaseSchemaName", connection.getSchemaName());
          config_r.setProperty("IsUpdateable", "false");
          config_r.commit();

          return;
        }

        for (RemoteFileEntry file : (ArrayList<RemoteFileEntry>) files) {

          String fileName = file.getName();

          // Remove file extension
          int idx = fileName.lastIndexOf('.');
          String fileTableName; // The generated table name; depends on whether subdirectories are included.
          // idx > 0 keeps a name that starts with its only dot whole. Example: a.b.parquet gives
          // a.b.
          if (idx > 0) {
            fileTableName = fileName.substring(0, idx);
          } else {
            fileTableName = fileName;
          }

          // Include Sub-directories
          if (subFol) {
            // In subdirectory mode the name is rebuilt from the path, so the extension stripped
            // above is not used. The listing root's length is cut off the path, and both separator
            // kinds become pathSeparator. Example: root /in/ and file /in/x/y.parquet give
            // x_y.parquet, which is then sanitized.
            if(StringUtils2.equalsIgnoreCase(pathSeparator, "/") || StringUtils2.equalsIgnoreCase(pathSeparator, "\\")){
              pathSeparator = StringUtils2.unescape(pathSeparator);
            }
              
            // Replaces slashes with the chosen combine string seperator (by default, _)
            fileTableName = StringUtils2.sanitize(StringUtils2.replace(StringUtils2.replace(file.getPath().substring(loader.getFileName().length()), File.separator, pathSeparator), "/", pathSeparator));
            
            // Escape the separator inside the generated table name.
            if(StringUtils2.equalsIgnoreCase(pathSeparator, StringUtils2.unescape("/")) || StringUtils2.equalsIgnoreCase(pathSeparator, StringUtils2.unescape("\\"))){
              fileTableName = fileTableName.replace(pathSeparator, StringUtils2.escape(pathSeparator));
            }
            
            //Check blank value
            if(StringUtils2.isEmpty(fileTableName)){
              // A path equal to the root leaves nothing, so the sanitized full path is used as the
              // name instead.
              fileTableName = StringUtils2.sanitize(file.getPath());
            }
          }

          String loc = tableLocation(file, loader);

          registerTable(fileTableName, loc);

        }
      }

    } catch (Exception ex) {
      // Any failure, including the backslash check, surfaces as a ProcessingException that carries
      // only the message.
      throw new ProcessingException("", StringUtils2.messageOf(ex));
    }
  }

  /**
   * HTTP and HTTPS entries keep their own path; every other transport prefixes the loader's
   * folder.
   */
  private static String tableLocation(RemoteFileEntry file, RemoteFileLoader loader) {
    String uri = file.getPath();

    if (loader.transport == SourceType.HTTP || loader.transport == SourceType.HTTPS) {
      uri = file.getPath();
    } else {
      uri = loader.folder + file.getPath();
    }

    return uri;
  }

  /**
   * Register table name with the result set, together with its file name.
   */
  private void registerTableWithFile(String tableName, String uri, String userTableName) throws ProcessingException {
    // Set before registerTable commits, so the file name is part of the same row.
    config_r.setProperty("other:fileName", userTableName);
    registerTable(tableName, uri);
  }

  /**
   * Register table name with the result set.
   */
  private void registerTable(String tableName, String uri) throws ProcessingException {
    // Each call fills one row's properties and commits it.
    config_r.setProperty("TableName", tableName);
    config_r.setProperty("TableType", "TABLE");
    config_r.setProperty("BaseCatalogName", connection.getCatalogName());
    config_r.setProperty("BaseSchemaName", connection.getSchemaName());
    config_r.setProperty("IsUpdateable", "false");
    config_r.setProperty("other:uri", uri);
    config_r.commit();
  }

  @Override
  public String getDescription() {
    return "";
  }
}
