/*
 * Declares callbacks that receive catalog objects one at a time: schemas, tables, views, columns,
 * indexes, foreign keys, constraints, procedures, routines and triggers, plus an error report and
 * a flush call. It has no behavior of its own.
 */
package TelveTra;

public interface ReportSink2
{
  void reportColumn(String table, String column, int ordinal, String type);

  void reportIndex(String table, String index, String column);

  void flush();

  void reportForeignKey(String table, String column, int ordinal, String reference);

  void reportError(int code, String message);

  void reportTable(String schema, String table);

  void reportView(String schema, String view, String text, String kind);

  void reportProcedure(String schema, String procedure, String text);

  void reportRoutine(String schema, String routine, String text, String kind);

  void reportSchema(String schema);

  void reportTrigger(String table, String trigger, String text);

  void reportConstraint(int code, String table, int ordinal, String column, String reference, String referencedTable, String referencedColumn, int rule);
}
