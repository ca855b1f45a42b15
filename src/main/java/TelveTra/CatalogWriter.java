/*
 * Declares a sink for catalog entries, with one write method per kind of database object:
 * procedures, tables, columns, indexes, keys, views, sequences, triggers, constraints, statistics,
 * comments, privileges, schemas and functions. Each entry arrives as plain strings, numbers and
 * arrays rather than as objects. The interface holds no state and fixes no call order, so each
 * implementer decides what a call emits and in what sequence.
 */
package TelveTra;

public interface CatalogWriter {
	/**
	 * Receives a procedure's parameters as separate name, type and expression arrays plus an int
	 * buffer and an explicit count, rather than one record per parameter.
	 */
	void writeProcedure(String typeRefName, int paramCount, String funcName, int[] paramTypeBuffer, String[] paramNames, String[] paramTypes, String[] paramExprs);
	void writeStatus(String desc, int columnType, boolean[] flags);
	/**
	 * Passes the table identity together with a minimum, maximum and step range, column and event
	 * counts, and the key positions as an int array.
	 */
	void writeTable(String schemaName, String namePath, String databaseName, int refTableType, long objectId, String tblTypeName, String tableType, int validation, long minimum, long maximum, long step, int colCnt, int eventCnt, String tableName, boolean visibility, int[] keyIndicies);
	void writeIndexKeys(String schemaName, String namePath, String typeName, boolean visibility, int[] keyIndicies);
	void writeForeignKeys(String databaseName, String schemaName, String tblTypeName, boolean observability, int[] memberIndicies);
	void writeTypeRef(String dateNameRef, int colType, String tblTypeName);
	void writeTypeName(String dateName, int dataType, String tblTypeName);
	void writeView(String databaseName, String schemaName, String tblTypeName, String viewDef, int[] properties);
	void writeColumn(String schemaName, String namePath, String typeName, int colType, int indexId, int nullProbability, long length, String defaultValue, String collation, int scale, long minimum, long maximum, long step, int precision, int flags, String referenceTblName, String[] members, boolean nullable, int[] properties);
	void writeSequence(String dataBase, String schemaName, String tblTypeName, long validation, int maximum, int[] nullableColIndicies);
	void writeConstraint(String dataBase, String namePath, String typeName, boolean probability, int[] flag);
	void writeTrigger(String databaseName, String name, String flags, String eventName, int indexId, boolean flag, int[] defProps);
	void writeIndex(String databaseName, String schemaName, String tblTypeName, long nullProbability, boolean flag, int[] flagBuffer);
	/**
	 * Each statistic arrives as its own array, and nothing in the signature ties the lengths of
	 * these arrays together.
	 */
	void writeStatistics(String databaseName, String dataBase, String columnName, int distribution, int[] nullFractions, long[] avgWidths, String[] uncommonVals, String[] commonVals, int[] commonValFrequencies, long[] distinctValCounts, long[] highRanges, long[] lowRanges, int[] nullOccurrence, int[] distinctivity, String[] roleRef, int[] nonNullOccurrence);
	void writeComment(String colType, int message, String engineWriter, String objName);
	void writePrivileges(String schemaName, String namePath, String typeName, int nameType, String[] schemaNames, int[] priv);
	/**
	 * Takes the same parameters in the same order as writeTable; only the final array's name
	 * differs.
	 */
	void writeTableOptions(String schemaName, String namePath, String databaseName, int refTableType, long objectId, String tblTypeName, String tableType, int validation, long minimum, long maximum, long step, int colCnt, int eventCnt, String tableName, boolean visibility, int[] keyBuffer);
	void writeSchemaName(String schemaName, String ownerName);
	void writeFunction(String schemaName, String namePath, String typeName, String className, String typeDesc, boolean[] paramTypes, boolean[] defParamGuesses, String[] paramNameSetMin, String[] paramNameComp, String procedureName);
}
