/*
 * Exposes stored procedures as a table with five fixed columns followed by customized ones.
 * getRows narrows the lookup by catalog, schema and name from the row filter, asks the connection
 * for matching procedures, filters them by procedure type, and wraps each match as a record.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class ProceduresTable extends TableBase {
  public ProceduresTable() throws Exception {
    super("sys_procedures");
  }

  @Override
  public void defineColumns() throws Exception {
    // Fixed columns take positions 0 to 4 and customized columns follow them; the base class is
    // called only after the array is filled.
    this.fixedCount = 5;
    this.customColumns = loadColumns(Expression.CustomizedProcedures);
    this.columns = new ColumnInfo2[this.fixedCount + this.customColumns.length];
    this.columns[0] = defineColumn(0, "CatalogName", 255);
    this.columns[1] = defineColumn(1, "SchemaName", 255);
    this.columns[2] = defineColumn(2, "ProcedureName", 255);
    this.columns[3] = defineColumn(3, "Description", 512);
    this.columns[4] = defineColumn(4, "ProcedureType", 512);
    super.defineColumns();
  }

  @Override
  public List<Record> getRows(PlanContext planContext, RowFilter rowFilter, PlanOptions planOptions) throws Exception {
    ConnectionHolder connection = (ConnectionHolder) ((PlanContextImpl) planContext).getConnection();
    String catalog = scopeValue(rowFilter, "CatalogName", planOptions);
    String schema = scopeValue(rowFilter, "SchemaName", planOptions);
    String procedureName = scopeValue(rowFilter, "ProcedureName", planOptions);
    String procedureType = scopeValue(rowFilter, "ProcedureType", planOptions);
    ProcedureQuery preferences = new ProcedureQuery();
    preferences.expandCatalogSchemas = connection.getFlag(Expression.ExpandCatalogSchemas, true);
    // Names are matched literally rather than as search patterns, and system procedures are
    // included.
    preferences.useSearchPattern = false;
    preferences.includeSystem = true;
    preferences.sortResults = ProcedureMap.defaults.getFlag(Expression.SortProcedures, true);
    ProcedureInfo[] proceduresMetadata = null;
    try {
      proceduresMetadata = connection.listProcedures(catalog, schema, procedureName, preferences);
    } catch (Exception e) {
      // A listing failure is swallowed unless shouldThrow says otherwise, and the table is then
      // empty.
      if (shouldThrow(planContext, e)) {
        throw e;
      }
    }
    if (proceduresMetadata == null) {
      return new ArrayList();
    }
    ArrayList records = new ArrayList();
    for (int i = 0; i < proceduresMetadata.length; i++) {
      ProcedureInfo procedureInfo = proceduresMetadata[i];
      // Sized to all columns so fillExtra can write the customized positions; positions it leaves
      // unset stay null.
      Vector vector = new Vector(this.columns.length);
      vector.setSize(this.columns.length);
      // Type is checked here rather than passed to listProcedures; with no type in the filter
      // every procedure is kept.
      if (procedureType == null || StringUtils2.matches(procedureType, procedureInfo.getType())) {
        vector.set(0, procedureInfo.getCatalog());
        vector.set(1, procedureInfo.getSchema());
        vector.set(2, procedureInfo.getName());
        vector.set(3, procedureInfo.getRemarks());
        vector.set(4, procedureInfo.getType());
        fillExtra(vector, procedureInfo);
        records.add(new MessageWrapper(new ParameterMap("", new RowValues(false, this.metaInfo, vector, null)), true));
      }
    }
    return records;
  }
}
