/*
 * Exposes foreign keys as rows of a sys_foreignkeys table with 14 fixed columns. getRows reads the
 * ForeignKeyType filter to choose export mode or import mode. Export mode filters on the
 * referenced catalog, schema and table, and import mode, the default, filters on the key's own. It
 * asks the connection for matching keys, drops those whose catalog or schema fails a filter
 * pattern, and builds one row per remaining key. A fetch error is rethrown only when shouldRethrow
 * allows it; otherwise the result is an empty list.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class ForeignKeysMetadata extends TableBase
{
  public ForeignKeysMetadata() throws Exception {
    super("sys_foreignkeys");
  }

  @Override
  public void defineColumns() throws Exception
  {
    columnCount = 14;
    extraFields = new ExtraColumn[0];
    // extraFields is empty, so the array holds exactly the 14 columns set below, and
    // super.defineColumns runs only after every slot is filled.
    columns = new ColumnInfo2[columnCount + extraFields.length];
    columns[0] = createColumn(0, "CatalogName", 255);
    columns[1] = createColumn(1, "SchemaName", 255);
    columns[2] = createColumn(2, "TableName", 512);
    columns[3] = createColumn(3, "ColumnName", 512);
    columns[4] = createColumn(4, "PrimaryKeyName", 255);
    columns[5] = createColumn(5, "ForeignKeyName", 255);
    columns[6] = createColumn(6, "ReferencedCatalogName", 512);
    columns[7] = createColumn(7, "ReferencedSchemaName", 512);
    columns[8] = createColumn(8, "ReferencedTableName", 512);
    columns[9] = createColumn(9, "ReferencedColumnName", 512);
    columns[10] = createColumn(10, "ForeignKeyType", 20);
    columns[11] = createColumn(11, "KeySeq");
    columns[12] = createColumn(12, "UpdateRule");
    columns[13] = createColumn(13, "DeleteRule");
    super.defineColumns();
  }

  @Override
  public List<Record> getRows(PlanContext source, RowFilter filter, PlanOptions deferOpt)
    throws Exception
  {
    ConnectionHolder conn = (ConnectionHolder) ((ConnectionContext) source).getConnection();
    String keyType = getFilterText(filter, "ForeignKeyType", deferOpt);
    StringBuilder keyTypeBuf = new StringBuilder();
    // The filter text goes into a StringBuilder for a case-insensitive compare with
    // FOREIGNKEY_TYPE_EXPORT; any other value selects import mode.
    StringUtils2.appendTo(keyType, keyTypeBuf);
    int k = 1;
    TableBase.FilterValue catalog;
    TableBase.FilterValue schema;
    TableBase.FilterValue table;
    if (StringUtils2.equalsIgnoreCase("FOREIGNKEY_TYPE_EXPORT", keyTypeBuf.toString())) {
      k = 2;
      catalog = getFilter(filter, "ReferencedCatalogName", deferOpt);
      schema = getFilter(filter, "ReferencedSchemaName", deferOpt);
      table = getFilter(filter, "ReferencedTableName", deferOpt);
    }
    else {
      k = 1;
      catalog = getFilter(filter, "CatalogName", deferOpt);
      schema = getFilter(filter, "SchemaName", deferOpt);
      table = getFilter(filter, "TableName", deferOpt);
    }

    ForeignKeyInfo[] keys = null;
    try {
      // k is passed as 2 in export mode and 1 otherwise, along with the filter names chosen above.
      keys = conn.getForeignKeys(catalog.name, schema.name, table.name, k);
    } catch (Exception e) {
      if (shouldRethrow(source, e)) {
        throw e;
      }
    }

    // A null result, whether returned by the connection or left by a swallowed exception, gives an
    // empty list.
    if (keys == null) {
      return new ArrayList();
    }

    List records = new ArrayList();
    for (int keyIndex = 0; keyIndex < keys.length; keyIndex++) {
      ForeignKeyInfo foreignKey = keys[keyIndex];

      // A key is skipped only when a pattern is set, the compared catalog is non-null and it fails
      // to match, so a null catalog always passes. The compared catalog is the referenced one in
      // export mode and the key's own otherwise, and keyType is reused to hold it.
      if ((catalog.pattern != null) && ((keyType = k == 2 ? foreignKey.getReferencedCatalog() : foreignKey.getCatalog()) != null) && (!(StringUtils2.matchesPattern(catalog.pattern, keyType))))
      {
        continue;
      }if ((schema.pattern != null) && ((keyType = k == 2 ? foreignKey.getReferencedSchema() : foreignKey.getSchema()) != null) && (!(StringUtils2.matchesPattern(schema.pattern, keyType))))
      {
        continue;
      }Vector rowData = new Vector(this.columns.length);
      // setSize fills every slot with null, which lets set() address indexes up to columns.length
      // without an IndexOutOfBounds error.
      rowData.setSize(this.columns.length);
      rowData.set(0, foreignKey.getCatalog());
      rowData.set(1, foreignKey.getSchema());
      rowData.set(2, foreignKey.getTable());
      rowData.set(3, foreignKey.getColumn());
      rowData.set(4, foreignKey.getPrimaryKeyName());
      rowData.set(5, foreignKey.getForeignKeyName());
      String fkCatalogName = foreignKey.getReferencedCatalog();
      // A key with no referenced catalog gets the connection's current catalog, and the schema
      // below is filled the same way.
      rowData.set(6, fkCatalogName != null ? fkCatalogName : conn.getCatalog());
      String fkSchemaName = foreignKey.getReferencedSchema();
      rowData.set(7, fkSchemaName != null ? fkSchemaName : conn.getSchema());
      rowData.set(8, foreignKey.getReferencedTable());
      rowData.set(9, foreignKey.getReferencedColumn());
      // Column 10 reports the mode actually used, so an unrecognised filter value shows as
      // FOREIGNKEY_TYPE_IMPORT.
      rowData.set(10, k == 2 ? "FOREIGNKEY_TYPE_EXPORT" : "FOREIGNKEY_TYPE_IMPORT");
      // KeySeq is stored as its string form through concatenation.
      rowData.set(11, foreignKey.getKeySeq() + "");
      String updateRule = foreignKey.getProperty("UpdateRule");
      // A missing UpdateRule or DeleteRule property defaults to the string "3".
      rowData.set(12, updateRule != null ? updateRule : "3");
      String deleteRule = foreignKey.getProperty("DeleteRule");
      rowData.set(13, deleteRule != null ? deleteRule : "3");

      addExtraValues(rowData, foreignKey);

      RowValues schemaRow = new RowValues(false, this.rowSchema, rowData, null);
      records.add(new MessageWrapper(new DataRow("", schemaRow), true));
    }

    return records;
  }
}
