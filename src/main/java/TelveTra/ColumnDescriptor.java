package TelveTra;

/**
 * A result column described after another column: its own label, type and name over the
 * source's table, size and flags, remembering the type and name it had at the source.
 */
public class ColumnDescriptor extends ColumnInfo2 {
	/** The type and name of the column it was made from. */
	public final int sourceType;
	public final String sourceName;

	private ColumnDescriptor(int sourceType, String sourceName) {
		this.sourceType = sourceType;
		this.sourceName = sourceName;
	}

	/**
	 * Copies every field of the source except label, type and name, which come from the arguments.
	 */
	public static ColumnDescriptor create(String label, int dataType, int sourceType, String name, String sourceName, ColumnInfo2 source) {
		ColumnDescriptor column = new ColumnDescriptor(sourceType, sourceName);
		column.index = source.index;
		column.catalog = source.catalog;
		column.schema = source.schema;
		column.table = source.table;
		column.tableAlias = source.tableAlias;
		column.typeName = source.typeName;
		column.length = source.length;
		column.precision = source.precision;
		column.scale = source.scale;
		column.radix = source.radix;
		column.nullability = source.nullability;
		column.format = source.format;
		column.uidType = source.uidType;
		column.defaultValue = source.defaultValue;
		column.description = source.description;
		column.key = source.key;
		column.readOnly = source.readOnly;
		column.autoIncrement = source.autoIncrement;
		column.caseSensitive = source.caseSensitive;
		column.currency = source.currency;
		column.searchable = source.searchable;
		column.signed = source.signed;
		column.identity = source.identity;
		column.included = source.included;
		column.visible = source.visible;
		column.deletedFlag = source.deletedFlag;
		// The properties are added to this column's own list, so later changes to either list
		// leave the other alone.
		column.properties.addAll(source.properties);
		// The label, type and name are the result's; sourceType and sourceName keep those of the
		// source.
		column.label = label;
		column.dataType = dataType;
		column.name = name;
		return column;
	}
}
