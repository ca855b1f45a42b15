/*
 * Base for cursor-style result sets that walk rows by index over a parsed query source and turn
 * each cell's text into a typed value. initialize resolves every selected column through a
 * ColumnMetadataProvider, fills the inherited columnInfos array and attaches a ColumnMeta with its
 * label to each column, then calls prepare. Subclasses supply getRowCount, seek and readString.
 * getValue reads the current row's text through readString and converts it with the per-column
 * converters, unless a label lookup in a Record or a binary stream handler supplies the value
 * instead. rowIndex, the open stream and its row and column are shared state that reset and close
 * clear.
 */
package TelveTra;

import java.io.InputStream;
import java.sql.Types;
import java.util.Hashtable;

/**
 * Represents an abstract result set.
 */
abstract class AbstractResultSet extends ResultSetBase
{
  protected TreeNode source;
  protected ScopeNode tableInfo;
  protected CloneableList<LeafNode> columns;
  protected String[] columnLabels;
  protected ColumnMetadataProvider reader;
  
  /**
   * Zero-based index of the current row. -1 means before the first row, which is the state after
   * construction, reset and close, and getColumnValue refuses to read there.
   */
  protected int rowIndex;
  /**
   * Stays -1 until setMaxRows is called; here it is only stored and reported back by getMaxRows.
   */
  private int maxRows;

  /**
   * Created lazily from the configured class by getBinaryOperation and kept for the life of the
   * result set.
   */
  private BinaryDataHandler binaryOperation;
  /**
   * The stream last opened for a large binary cell; streamRow and streamColumn record which cell
   * it belongs to, so a second read of that cell can be refused.
   */
  private InputStream stream;
  private int streamRow;
  private int streamColumn;
  private Object[] streamCache;
  
  /**
   * Record whose values are returned, by label, for the columns that fillColumnLabels gave a
   * label.
   */
  private Record valueFactory;

  protected AbstractResultSet(ConnectionHolder context, TreeNode source)
  {
    super(context, null);
    this.source = source;
    
    // Without a source there is no scope and no column list, and buildColumns then builds an empty
    // columnInfos array.
    if (source != null)
    {
      tableInfo = source.getScope();
      this.columns = source.getColumns();
    }
    else
    {
      this.tableInfo = null;
      this.columns = null;
    }
    
    maxRows = -1;
    rowIndex = -1;
    streamRow = -1;
    streamColumn = -1;
    columnLabels = null;
  }
  
  public void initialize(Hashtable<String, Variable> variables) throws Exception
  {
    // A provider given through setReader beforehand is kept. Otherwise a SchemaColumnResolver is
    // built, with FlexibleSchema defaulting to false.
    if (reader == null)
    {
      reader = new SchemaColumnResolver(context, source, variables, context.getBoolean(Expression.FlexibleSchema, false));
    }
    // buildColumns must run before prepare and before setContext, because it fills columnInfos and
    // the ColumnMeta that fillColumnLabels reads.
    buildColumns(columns);
    prepare();
  }

  public void setMaxRows(int maxRows)
  {
    this.maxRows = maxRows;
  }
  
  public void setReader(ColumnMetadataProvider reader)
  {
    this.reader = reader;
  }
  
  public void setContext(Record valueFactory)
  {
    this.valueFactory = valueFactory;
    
    // Labels are built only on the first call; later calls just swap the Record.
    if (columnLabels == null) fillColumnLabels();
  }

  public Object getRawValue()
  {
    return null;
  }

  public void reset(Object seekPosition)
  {
    // Returns to the before-first position and forgets the stream cell, so the next read of a
    // binary cell opens a new stream.
    rowIndex = -1;
    stream = null;
    streamRow = -1;
    streamColumn = -1;
    streamCache = null;
  }
  
  @Override
  public abstract int getRowCount();

  @Override
  public boolean previous() throws Exception
  {
    // Stops at row 0, so previous never moves back to the before-first position -1.
    if (rowIndex > 0)
    {
      rowIndex--;
      return true;
    }
    return false;
  }

  @Override
  public boolean next() throws Exception
  {
    int count = getRowCount();
    if (logger != null)
    {
      logger.log(6, LogCategory.CURSOR, "QueryRS.Cursor: {0} of {1}", (rowIndex + 1), count);
    }
    // With count 3, rowIndex steps through -1, 0, 1 and 2; the fourth call returns false and
    // leaves it at 2.
    if (rowIndex < count-1)
    {
      rowIndex++;
      return true;
    }
    return false;
  }

  @Override
  public boolean absolute(int index) throws Exception
  {
    int count = getRowCount();
    // Accepts -1, the before-first position, up to count - 1; any other index throws.
    if (index >= -1 && index < count)
    {
      rowIndex = index;
      return true;
    }
    throw new ProcessingException("QueryResultSet", ErrorMessages2.format("Index out of range: The index must be between 1 and {0}.", 0, count));
  }
  
  @Override
  public void close() throws Exception
  {
    source = null;
    tableInfo = null;
    columns = null;
    maxRows = -1;
    rowIndex = -1;
    
    valueFactory = null;
    reader = null;
    
    // Closes any open binary stream before the base class releases its own state.
    closeStream();    

    super.close();
  }
  
  @Override
  public Object getValue(int column) throws Exception
  {
    // -99 tells getColumnValue to use the column's own JDBC type, and -1 tells it to use the
    // column's own scale.
    return getColumnValue(column, -99, -1);
  }
  
  @Override
  public Object getValue(int column, int jdbcDataType) throws Exception
  {
    return getColumnValue(column, jdbcDataType, -1);
  }

  @Override
  public int getMaxRows() throws Exception
  {
    return maxRows;
  }

  @Override
  public int getRow() throws Exception
  {
    return rowIndex;
  }
  
  abstract void seek(Object seekPosition) throws Exception;

  protected abstract String readString(int column) throws Exception;
  
  private void fillColumnLabels()
  {
    // Entries stay null for columns whose meta has no extension, so those columns go through
    // readString and conversion in getColumnValue.
    columnLabels = new String[columns.size()];
    for (int i = 0; i < columns.size(); i++)
    {
      LeafNode originalProperty = columns.get(i);
      ColumnMeta mi = originalProperty.getMeta();
      if (!StringUtils2.isEmpty(mi.extension))
      {
        // The column's name, not its meta label, is the key later looked up in valueFactory.
        columnLabels[i] = mi.getColumnInfo().getColumnName();
      }
    }
  }

  private void buildColumns(CloneableList<LeafNode> originalColumns) throws Exception
  {
    // A null column list gives an empty columnInfos array rather than an error.
    int len = (originalColumns == null) ? 0 : originalColumns.size();
    
    columnInfos = new ColumnInfo2[len];

    for (int i = 0; i < len; i++) 
    {
      LeafNode originalProperty = originalColumns.get(i);

      ColumnInfo2 colinfo = reader.findColumn(tableInfo, originalProperty);
      // A column the provider cannot resolve aborts the whole build. The message names the
      // column's alias when it has one, and its name otherwise.
      if (colinfo == null) 
      {
        throw ErrorMessages2.error("", "The column '{0}' was not found.", 
            new Object[] { (originalProperty.hasAlias() ? originalProperty.getAlias() : originalProperty.getName()) });
      }
      
      String tableName = colinfo.getTableName();
      String tableAlias = null;
      
      // An empty table name is stored as null and gets no alias, so the column is reported without
      // a table.
      if (StringUtils2.isEmpty(tableName)) 
      {
        tableName = null; //Information is present, but empty string
      }
      else
      {
        ScopeNode sourcevar = originalProperty.getScope();
        // The column's own scope is used first and the source's scope is the fallback. With
        // neither, the table name also serves as the alias.
        if (sourcevar == null) sourcevar = source.getScope();

        tableAlias = (sourcevar == null) ? tableName : sourcevar.getAlias();
      }
      
      columnInfos[i] = ColumnInfos.create(i, tableName, tableAlias, colinfo.getColumnName(), 
          originalProperty.getAlias(), colinfo);
      // The meta is attached to the query node itself, which is where fillColumnLabels later finds
      // it.
      originalProperty.setMeta(buildColumnMeta(originalProperty, columnInfos[i]));
    }
  }
  
  private ColumnMeta buildColumnMeta(LeafNode originalProperty, ColumnInfo2 columInfo)
  {
    // Label precedence, with later steps overriding earlier ones: first the resolved column name;
    // then the internalcolumnname property, when UseInternalName is on and the table is not a
    // system table; then the lower-cased alias for any column that is not a NameItem, or for any
    // aliased column when SourceResolvesAliases is on. For example, a computed column aliased
    // Total gets the label total, and an unaliased one gets the empty string.
    ColumnMeta mi = new ColumnMeta(columInfo); 
    mi.label = mi.getColumnInfo().getColumnName();
    String userDef = originalProperty.getAlias(); 

    if (StringUtils2.isEmpty(mi.label)) mi.label = "";
    if (StringUtils2.isEmpty(userDef)) userDef = "";
    
    String userDefCmp = userDef.toLowerCase();
    
    String extension = mi.getColumnInfo().getProperty("extension");
    if (!StringUtils2.isEmpty(extension)) mi.extension = extension; 

    String tableName = mi.getColumnInfo().getTableName();
    // Falls back to the source table's name so that the internal-name check below still applies
    // when the column carries no table name.
    if (StringUtils2.isEmpty(tableName) && tableInfo != null)
    {
      tableName = tableInfo.getName();
    }
    
    // if INTERNAL NAME is set, report that name instead of the "real" one
    if ((context != null) && !StringUtils2.isEmpty(tableName)
        && context.getBoolean(Expression.UseInternalName, false) && !DataTypes.isSystemTable(tableName))
    {
      String internalColumnName = columInfo.getProperty("internalcolumnname");
      if (!StringUtils2.isEmpty(internalColumnName)) mi.label = internalColumnName;
    }
    
    //Original field name is only used for NameItems,
    //otherwise use the user defined column name as label always in lower case!
    if (!(originalProperty instanceof NameItem)) mi.label = userDefCmp;
    
    if (context.getBoolean(Expression.SourceResolvesAliases, false) && (tableInfo != null)
        && (!DataTypes.isSystemTable(tableInfo.getName())) && originalProperty.hasAlias())
    {
      mi.label = userDefCmp;
    }
    
    return mi;
  }
  
  private Object getColumnValue(int index, int jdbcDataType, int scale) throws Exception
  {
    // Blocks reads before the first successful next or absolute call.
    if(rowIndex == -1)
    {
      throw new ProcessingException("CBaseResultSet", ErrorMessages2.format("You must iterate through the result set and check for the next row before reading from it."));
    }
    ColumnInfo2 colinfo = null;
    // Only the -99 sentinel takes the type from columnInfos; an explicit type is used as
    // requested.
    if (jdbcDataType == -99)
    {
      colinfo = columnInfos[index];
      jdbcDataType = colinfo.getDataType();
    }

    switch(jdbcDataType)
    {
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.FLOAT:
      case Types.DOUBLE:
        // For these four decimal and floating types, an unset scale (-1) is replaced by the
        // column's scale. Other types keep -1.
        if (scale == -1)
        {
          if (colinfo == null) colinfo = columnInfos[index];
          scale = colinfo.getScale();
        }
        break;
    }
    //Check known names for fields
    if (columnLabels != null)
    {
      String label = columnLabels[index];
      if (!StringUtils2.isEmpty(label)) return valueFactory.get(label);
    }
        
    String strVal = readString(index);
    
    if (colinfo == null) colinfo = columnInfos[index]; 
    
    //Support for large binary data
    if (((jdbcDataType == Types.BINARY) || (jdbcDataType == Types.VARBINARY) || (jdbcDataType == Types.LONGVARBINARY)) &&
        (((colinfo.getDataType() == Types.BINARY) || (colinfo.getDataType() == Types.VARBINARY)) && (colinfo.getUidType() == 3)))
    {
      BinaryDataHandler bc = getBinaryOperation();
      if (bc != null)
      {
        return getStreamValue(bc, colinfo, index, strVal);
      }
    } 

    try
    {
      // converters is inherited and indexed the same way as columnInfos.
      return converters[index].convert(strVal, jdbcDataType, scale);
    }
    catch (Exception e)
    {
      StringBuilder message = new StringBuilder();
      
      // With hideValues on, the message leaves out the raw text and the exception details, and the
      // original exception is not attached as the cause.
      if (hideValues)
      {
        message.append("Error obtaining value for column '" + colinfo.getColumnName() + "'. ");
      }
      else
      {
        message.append("Error obtaining value '" + strVal + "' for column '" + colinfo.getColumnName() + "'. ");
      }
      
      message.append("Failed to convert  to datatype: '" + DataTypes.getTypeName(jdbcDataType) + "'. The original datatype of the column is: '" + DataTypes.getTypeName(colinfo.getDataType()) + "'.");
      
      if (!hideValues)
      {
        message.append(" Original Exception: " + StringUtils2.describe(e));
      }
      
      /*
       * If the error is suppressed, log the error, otherwise throw it.
       */
      if (isSuppressed(jdbcDataType))
      {
        // A suppressed conversion failure makes the cell read as null, logged at level 0 when a
        // logger exists.
        if (logger != null)
        {
          logger.log(0, LogCategory.CONVERSION, message.toString());
        }
        return null;
      }
      else
      {
        if (hideValues)
        {
          throw new ProcessingException("", message.toString());
        }
        else
        {
          throw new ProcessingException("", message.toString(), e);
        }
      }
    }
  }
  
  private Object getStreamValue(BinaryDataHandler bc, ColumnInfo2 colinfo,
    int index, String valueInfo) throws Exception
  {
    // Make sure there's no open stream
    if (stream != null)
    {
      // Each binary cell can be opened once. Reading the same row and column again while its
      // stream is held throws, while moving to another cell closes the old stream first.
      if ((streamRow == getRow()) && (streamColumn == index))
      {
        throw new ProcessingException("QueryResultSet", ErrorMessages2.format("The data has been accessed and is not available for this column or parameter."));
      }
      else
      {
        // Otherwise close the previous stream
        closeStream();
      }
    }
        
    Object result;
    
    // Create a new record with VALUE as column label
    Record lookup = RecordFactory.create();
    lookup.put("Value", valueInfo);
    
    // Without a ConnectionHolder context the result is null, and that null is still recorded as
    // the cell's stream.
    if (context instanceof ConnectionHolder)
    {
      result = bc.openStream((ConnectionHolder)context, colinfo, lookup);
    }
    else
    {
      result = null;
    }
      
    // Create a new stream
    streamRow = getRow();
    streamColumn = index;
    stream = (InputStream)result;
    return result;
  }
  
  private void closeStream()
  {
    // Close the stream
    if (stream != null)
    {
      try
      {
        // Close failures are ignored; the finally block still clears the reference so the next
        // cell can open a stream.
        stream.close();          
      }
      catch (Exception e)
      {} 
      finally
      {
        stream = null;
      }
    }
    
    // Reset row/column
    streamRow = -1;
    streamColumn = -1;
    streamCache = null;
  }
  
  private BinaryDataHandler getBinaryOperation() throws Exception
  {
    if (binaryOperation == null)
    {
      // The setting is expected to hold a Class, which is instantiated reflectively through its
      // no-argument constructor. When the setting is absent, null is returned and the lookup is
      // repeated on the next call.
      Object bco = context.getValue(Expression.BinaryDataOperation);
      if (bco != null)
      {
        binaryOperation = (BinaryDataHandler) ((Class<?>)bco).newInstance();
      }
    }
    return binaryOperation;
  }
}
