package TelveTra;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * This class supports reading of data and column headers in a Parquet file format.
 *
 */
public class ParquetFileReader {
  private PageReaderFactory materializer;
  private RowGroupCursor rowGroups;
  private StateTableBuilder pageReader;
  private RandomAccessFile randomAccessFile;
  private FileFooter footer;
  public int currentPageRows = 0;
  public int rowCount = 0;

  private int rowsRead = 0;
  private ByteRangeInputStream footerStream;
  private FileMetaData fileMetadata;
  private DictionaryPageIndex schema;

  private int pageRowsRemaining = 0;

  /**
   * Opens the specified file and reads attribute metadata of the table.
   *
   * @param filePath
   *          full path of the file including its name.
   * @throws Exception
   *           if any error occurs while reading and parsing the schema.
   */
  public void open(String filePath) throws Exception {
    try {
      File srcFile = new File(filePath);
      randomAccessFile = new RandomAccessFile(filePath, "r");

      // need to read and parse schema from file so that we can
      // iterate over records
      long pos1 = srcFile.length() - 8;
      // In the Parquet layout the file ends with a 4-byte footer length followed by a 4-byte
      // magic, so the length sits 8 bytes before the end.
      randomAccessFile.seek(pos1);

      int actualFooterSize = BytesUtil.readInt(randomAccessFile);

      // read whole footer here to FileFooter instance
      pos1 = srcFile.length() - 8 - actualFooterSize;
      // The footer lies just before that length field. For example, a 1000-byte file with a
      // 100-byte footer has its footer start at 1000 - 8 - 100 = 892.
      randomAccessFile.seek(pos1);
      byte[] byteArray = new byte[actualFooterSize];
      randomAccessFile.read(byteArray);
      // The handle is closed once the footer is buffered; the footer is parsed from the in-memory
      // copy.
      randomAccessFile.close();
      Binary bin = new Binary(0);
      bin.write(byteArray);
      footerStream = new ByteRangeInputStream(bin, 0, actualFooterSize);

      fileMetadata = new FileMetaData();
      footer = readFooter(fileMetadata, footerStream);

      schema = footer.getMetadata().getSchema();
    } catch (Exception ex) {
      throw wrapException(ex);
    }
  }

  /**
   * Returns the list of tables in the schema that can be added in an user query for FROM clause. This function basically returns
   * the list of names for the file's main table + any additional tables (other record types) from parsing the file's footer.
   *
   * @param filePath
   *          the full file path to be read; the main table name is taken from the file name.
   * @return list of table names for the file's main table + any additional tables.
   * @throws Exception
   *           if any error occurs while reading and parsing the schema.
   */

  public ArrayList<String> readTableNames(String filePath) throws Exception {
    open(filePath);

    // The main table name is the first piece of the file name split on ".parquet".
    String tableName = StringUtils2.split(StringUtils2.fileName(filePath), ".parquet")[0];

    ArrayList<String> childTables = new ArrayList<>();
    // A file with no row groups yields only the main table name.
    if (footer.getRowGroups().size() != 0) {
      childTables = (new TableQueryBuilder(0, true)).collectNames(fileMetadata, tableName);
    } else {
      childTables.add(tableName);
    }
    return childTables;
  }

  /**
   * Returns the schema for a file represented by a list of {@link ColumnInfo}. This method reads the end
   * of file containing the file's schema and reads it to find out data types of each column.
   *
   * @param filePath
   *          the full file path to be read.
   * @param configMap
   *          configuration holding the connection for storing columns in metadata store.
   * @return list of columns represented by {@link ColumnInfo}
   * @throws Exception
   *           if any error occurs while reading and parsing the schema.
   */
  public ArrayList<ColumnInfo> readRecords(String filePath, InputConfig configMap) throws Exception{
    try {
      open(filePath);
      ConnectionHolder conn = (ConnectionHolder) configMap.getObject("connection");

      MetadataStore fileStore = conn.getMetadataStore();
      PrefixMatcher dtMap = new PrefixMatcher();

      // The shared "metadata" entry is created only when the store lacks one; an existing entry is
      // kept.
      if (fileStore.get("metadata") == null) {
        fileStore.put("metadata", dtMap);
      }
      String tableName = StringUtils2.split(StringUtils2.fileName(filePath), ".parquet")[0];
      String reqDataModel = conn.getProperty("datamodel");

      ArrayList<ColumnInfo> resultColumns = new ArrayList<>();

      // With no data model, or "none", columns come straight from the schema entries, and any list
      // entry fails the read.
      if (StringUtils2.isEmpty(reqDataModel) || StringUtils2.equalsIgnoreCase(reqDataModel, "none")) // default datamodel
      {
        for (int i = 0; i < schema.entries.size(); i++) {
          DictionaryEntry td = schema.entries.get(i);
          if (td instanceof ListTypeEntry) {
            throw ErrorMessages3.error("Parquet file '{0}' contains list objects, use 'DataModel' connection property to parse the file.",
                new Object[]{StringUtils2.fileName(filePath)});
          } else {
            ColumnInfo column = ColumnInfo.fromMetadata(td, tableName);
            resultColumns.add(column);
          }
        }
      } else if (StringUtils2.isEmpty(reqDataModel)) // default datamodel
      {
      } else {
        // Other data models need the total row count summed over all row groups; the column list
        // is taken from the first group.
        if (footer.getRowGroups().size() != 0) {
          ArrayList<RowGroupMeta> rowGroups = footer.getRowGroups();
          long mainTableRowCount = 0;
          for (RowGroupMeta rowGroup : rowGroups) {
            mainTableRowCount += rowGroup.getRowCount();
          }

          RowGroupMeta rowGroup = rowGroups.get(0);
          ArrayList list = rowGroup.getColumns();

          ColumnPlanner writer = WriterFactory.createWriter(configMap, mainTableRowCount);
          resultColumns.addAll(writer.plan(list, fileMetadata, tableName));
        } else {
          // Element 0 of a Parquet schema list is the root, so columns start at 1.
          for (int i = 1; i < fileMetadata.schema.size(); i++) {
            resultColumns.add(ColumnInfo.fromSchemaElement(fileMetadata.schema.get(i), tableName));
          }
        }
      }
      return resultColumns;

    } catch (ProcessingException ex) {
      throw wrapException(ex);
    } finally {
      // Closed whether the columns were built or an error was thrown.
      randomAccessFile.close();
    }
  }

  /**
   * Opens the file for row reading with only the given columns and prepares the first row group.
   * Unlike open(), it leaves the file open.
   */
  public void openWithColumns(String filePath, String[] includeCols) throws ProcessingException {
    try {
      File srcFile = new File(filePath);
      long pos1 = srcFile.length() - 8;

      this.randomAccessFile = new RandomAccessFile(filePath, "r");
      Configuration conf = new Configuration();

      randomAccessFile.seek(pos1);

      int actualFooterSize = BytesUtil.readInt(randomAccessFile);

      // read whole footer here to FileFooter instance
      pos1 = srcFile.length() - 8 - actualFooterSize;
      randomAccessFile.seek(pos1);
      byte[] fbuf = new byte[actualFooterSize];
      randomAccessFile.read(fbuf);

      Binary bin = new Binary(0);
      bin.write(fbuf);
      this.footerStream = new ByteRangeInputStream(bin, 0, actualFooterSize);

      FileMetaData fmd = new FileMetaData();

      fmd.read(this.footerStream, fmd);

      FooterConverter filteredConverter = new FooterConverter();
      this.footer = filteredConverter.convert(fmd, includeCols);

      DictionaryPageIndex fileSchema = this.footer.getMetadata().getSchema();

      this.rowGroups = new RowGroupCursor(conf, this.footer);

      for (int i = 0; i < this.rowGroups.blocks.size(); i++) {
        // This adds to rowCount rather than setting it; only reset() sets it back to zero. Each
        // group count is cast to int.
        this.rowCount += (int) this.rowGroups.blocks.get(i).getRowCount();
      }

      // Readers are prepared only when the file has rows.
      if (this.rowCount > 0) {
        RowGroupData rowGroupReader;
        if (null != (rowGroupReader = this.rowGroups.nextBlock(this.randomAccessFile))) // first block
        {
          this.materializer = new ReaderFactoryBuilder().build(fileSchema);
          this.pageReader = this.materializer.createPageReader(rowGroupReader);
          // The whole first group is consumed by advanceRows before the next one is fetched.
          this.pageRowsRemaining = (int) rowGroupReader.getRowCount();
        } else {
          this.reset();
        }
      }
    } catch (Exception ex) {
      throw wrapException(ex);
    }
  }

  private void readNextPage(int maxRows) throws Exception {
    RowGroupData rowGroupReader;
    if (null != (rowGroupReader = this.rowGroups.nextBlock(this.randomAccessFile))) // next block
    {
      // Limits below -1 are treated as -1, meaning no limit, and 0 also takes the whole group. For
      // a 500-row group, maxRows 200 gives 200 and -1 or 0 gives 500. pageRowsRemaining is always
      // the full group count.
      maxRows = Math.max(maxRows, -1);
      maxRows = maxRows == -1 ? Integer.MAX_VALUE : maxRows;

      if (maxRows == 0) {
        this.currentPageRows = (int) rowGroupReader.getRowCount();
      } else {
        this.currentPageRows = Math.min((int) rowGroupReader.getRowCount(), maxRows);
      }

      this.pageReader = this.materializer.createPageReader(rowGroupReader);
      this.pageRowsRemaining = (int) rowGroupReader.getRowCount();
    } else {
      // When no group is left, the file is closed and the counters reset, so pageRowsRemaining
      // stays 0.
      this.reset();
    }
  }

  /**
   * Hands rows to a writer built from the configuration until the writer reports at least 'top' rows or no rows are left.
   *
   * @param top the number of rows to reach.
   * @param conf InputConfig holding the configuration parameters
   * @throws Exception if any error occurs while reading and parsing data.
   */
  public void advanceRows(int top, InputConfig conf) throws Exception {
    // i is overwritten, not incremented, with the writer's count, so the loop ends once that count
    // reaches top.
    int i = 0;

    ColumnPlanner writer = WriterFactory.createWriter(conf, this.rowCount);

    while (i < top) {
      if (this.pageRowsRemaining <= 0) {
        // The rows not yet read are passed as the limit for the next group.
        readNextPage(rowCount - rowsRead);
      }
      // Still zero after fetching means no group was left.
      if (this.pageRowsRemaining == 0) {
        break;
      }

      i = writer.countRowGroups(this.pageReader.getStates());

      this.pageRowsRemaining--;
      ++this.rowsRead;
    }
  }

  private FileFooter readFooter(FileMetaData fileMetaData, InputStream convertedSchemaStream) throws Exception {
    fileMetaData.read(convertedSchemaStream, fileMetaData);
    FooterConverter filteredConverter = new FooterConverter();
    return filteredConverter.convert(fileMetaData, null);
  }

  /**
   * Closes the file and resets the row counters.
   *
   * @throws ProcessingException if the file cannot be closed.
   */
  public void reset() throws ProcessingException {
    try {
      this.randomAccessFile.close();
      this.rowCount = 0;
      this.rowsRead = 0;
    } catch (IOException ex) {
      throw new ProcessingException("", StringUtils2.errorMessage(ex));
    }
  }

  /**
   * Returns the total number of rows read.
   *
   * @return number of rows read.
   */
  public int getRowsRead() {
    return this.rowsRead;
  }

  private static ProcessingException wrapException(Exception e) {
    String msg = StringUtils2.errorMessage(e);

    // A seek before the file start, as when the file is under 8 bytes or the stored footer length
    // exceeds its size, is reported as a malformed file.
    if (msg.contains("Negative seek offset")
        || msg.contains("An attempt was made to move the file pointer before the beginning of the file")) {
      return ErrorMessages3.error("Error reading parquet file, file content malformed. Please check the file.");
    }
    return ErrorMessages3.error(msg);
  }
}
