/*
 * Exposes the rows of a PlanNode through the column-resolver interface, reading values by index.
 * When next runs past the last row, it closes the ConnectionHandle. Lookups catch plan errors and
 * answer -1, false or null. Row reads wrap errors in CastException or ProcessingException.
 */
package TelveTra;

import java.sql.Types;

final class CursorColumnResolver extends ColumnResolverBase
{
  private PlanNode plan;
  private ConnectionHandle source;
  private String[] columnNames;
  public CursorColumnResolver(ConnectionHandle source, PlanNode plan) {
    this.source = source;
    this.plan = plan;
    ColumnInfo2[] columns = null;
    int size = 0;
    try {
      // If getColumns throws or returns null, size stays 0 and columnNames is empty.
      columns = this.plan.getColumns();
      size = columns.length;
    } catch (Exception e) { /*empty*/ }
    this.columnNames = new String[size];
    for (int i = 0; i < size; i++) {
      this.columnNames[i] = columns[i].getName();
    }
  }

  /** Moves the plan to its next row; after the last, the statement that made it is closed. */
  @Override
  public boolean next() throws ProcessingException {
    try {
      // A true result returns before any close, so the handle is closed only once the plan is
      // exhausted or absent.
      if (plan != null && plan.next()) return true;
      if (source != null) source.close();
    } catch (Exception e) {
      throw new ProcessingException("", StringUtils2.getMessage(e), e);
    }
    return false;
  }

  @Override
  public int columnIndex(String name) {
    if (plan == null) return -1;
    try {
      ColumnInfo2[] columns = plan.getColumns();
      // A null column array counts as zero columns, so the lookup returns -1.
      int len = columns == null ? 0 : columns.length;
      for (int i = 0; i < len; i++) {
        // column names are not case sensitive
        if (name.equalsIgnoreCase(columns[i].getName())) return i;
      }
    } catch (Exception e) { /* empty */ }
    return -1;
  }

  @Override
  public boolean isOpen() {
    if (plan != null) {
      try {
        return plan.isOpen();
      } catch (Exception e) { /* empty */ }
    }
    return false;
  }

  @Override
  public int getUpdateCount() throws ProcessingException {
        throw ErrorMessages2.create("NotImplemented","This feature is not yet implemented.");
  }

  @Override
  public boolean deleteRow(int index) throws CastException {
    if (plan != null) {
      try {
        // Returns true when reading the value at index succeeds; a SqlSkipException gives false
        // and any other error becomes a CastException.
        plan.getObject(index);
        return true;
      } catch (SqlSkipException e) {
      } catch (Exception e) {
        throw new CastException("", StringUtils2.getMessage(e), e);
      }
    }
    return false;
  }

  @Override
  public String getString(int index) throws CastException {
    if (plan != null) {
      try {
        // The plan converts the value to VARCHAR; a SqlSkipException or a missing plan yields
        // null.
        return (String)plan.getValue(index, Types.VARCHAR);
      } catch (SqlSkipException e) { /* empty */
      } catch (Exception e) {
        throw new CastException("", StringUtils2.getMessage(e), e);
      }
    }
    return null;
  }

  @Override
  public int readBytes(int colIndex, byte[] bytes, int offset, int length) throws ProcessingException {
	throw ErrorMessages2.create("","Not Implemented.");
  }

}
