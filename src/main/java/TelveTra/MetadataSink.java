package TelveTra;

/**
 * A callback sink for metadata. Callers push indexed strings, labels, types and pairs, named
 * values and bytes, column definitions with format, value bytes and flag arrays, result column
 * names, table info and records. Named begin and end calls bracket each group.
 */
public interface MetadataSink {
	public void setString(int index, String value);

	public void setNamedValue(String name, int value, String label);

	public void setLabel(int index, String value);

	public void setType(int index, String value);

	public void setPair(int index, String first, String second);

	public void begin(String name);

	public void setBytes(String name, byte[] data);

	public void setName(String name);

	public void setFormat(String format);

	public void addColumn(String colName, String format, byte[] colValue, boolean[] allowedValues);

	public void setDescription(String text);

	/**
	 * Takes the same parameters as addColumn, so an implementation tells a masked column from a
	 * plain one only by which method was called.
	 */
	public void addMaskedColumn(String colName, String format, byte[] colValue, boolean[] allowedValues);

	public void setColumnValue(String colName, String format, byte[] colValue);

	public void setResultColumns(String[] pResultColumns);

	public void setTableInfo(String name, String tableState, String columnValue, String[] isMaskingKnown, boolean enabled);

	public void addRecord(byte[] data, String name, String schema, String table, String column, String format, boolean[] flags);

	public void end(String name);
}
