package TelveTra;

/**
 * Callback that receives status messages, tables, records and raw bytes.
 */
public interface ResultWriter {

  /**
   * Status, warning, progress and record calls share one shape: an int major code plus a String
   * minor part.
   */
  void reportStatus(int major, String minor);

  void reportWarning(int major, String minor);

  void reportProgress(int major, String minor);

  void writeRecord(int major, String minor, String value);

  void writeHeader(String[] headers);

  void createTable(String host, String handle, String name, String[] columns, boolean exists);

  void writeFile(byte[]src, String host,String handle,String name,String loc,String type,boolean[] switches);

  /**
   * Selects the current table.
   */
  void selectTable(String tableName);
  
  /**
   * Writes bytes.
   */
  void writeBytes(byte[] bytes);

  /**
   * Appends bytes.
   */
  void appendBytes(byte[] bytes);
  }
