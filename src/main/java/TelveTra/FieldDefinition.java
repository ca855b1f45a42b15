package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * The definition of a column as a data context gives it: the column's metadata, with whether its
 * values are unique and whether it is hidden from the table's listing.
 */
class FieldDefinition extends ColumnInfo2
{
	protected boolean unique;

	protected boolean hidden;

	/** A definition with the metadata of a column. */
	FieldDefinition(ColumnInfo2 column)
	{
		index = column.getIndex();
		catalog = column.getCatalog();
		schema = column.getSchema();
		table = column.getTable();
		tableAlias = column.getTableAlias();
		name = column.getName();
		label = column.getAlias();
		dataType = column.getDataType();
		typeName = column.getTypeName();
		length = column.getLength();
		precision = column.getPrecision();
		scale = column.getScale();
		radix = column.getRadix();
		nullability = column.getNullability();
		format = column.getFormat();
		defaultValue = column.getDefaultValue();
		description = column.getDescription();
		key = column.isKey();
		readOnly = column.isReadOnly();
		autoIncrement = column.isAutoIncrement();
		caseSensitive = column.isCaseSensitive();
		searchable = column.isSearchable();
		signed = column.isSigned();
		identity = column.isIdentity();
		included = column.isIncluded();
		visible = column.isVisible();
		// The properties are copied into a new list, so later changes to either list leave the
		// other alone.
		properties = new ArrayList<String>(column.getProperties());
		// unique and hidden are taken only from a FieldDefinition; from any other column they stay
		// false.
		if (column instanceof FieldDefinition)
		{
			unique = ((FieldDefinition) column).unique;
			hidden = ((FieldDefinition) column).hidden;
		}
	}

	/**
	 * A definition from a row of a provider's column metadata; the extra info is name, value,
	 * name, value...
	 */
	FieldDefinition(int ordinal, String catalog, String schema, String table, String name, int dataType, int format, int precision, int size, int scale, boolean autoIncrement,
			boolean readable, boolean writable, boolean nullable, boolean readOnly, boolean key, boolean identity, String description, String defaultValue, List<String> extraInfo)
	{
		this.index = ordinal;
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.name = name;
		this.dataType = dataType;
		this.format = format;
		this.precision = precision;
		this.length = size;
		this.scale = scale;
		this.autoIncrement = autoIncrement;
		// readable sets included. A column that is not writable is read-only even when readOnly is
		// false.
		this.included = readable;
		this.readOnly = readOnly || !writable;
		// Only 1 or 0 here, never 2 (unknown).
		this.nullability = nullable ? 1 : 0;
		this.key = key;
		this.identity = identity;
		this.description = description;
		this.defaultValue = defaultValue;
		// A null extra-info list becomes an empty one.
		this.properties = extraInfo == null ? new ArrayList<String>() : new ArrayList<String>(extraInfo);
	}

	/** The definitions of a result's columns. */
	static FieldDefinition[] of(ColumnInfo2[] columns)
	{
		FieldDefinition[] definitions = new FieldDefinition[columns.length];
		for (int i = 0; i < columns.length; i++)
		{
			definitions[i] = new FieldDefinition(columns[i]);
		}
		return definitions;
	}

	/** A copy of a definition with what is given in place of its own. */
	static FieldDefinition copyOf(FieldDefinition column, int dataType, String catalog, String schema, String table, String baseTable, String name, String label, String typeName, int columnSize, int precision, int scale, int nullability, boolean autoIncrement, boolean readOnly, boolean key, boolean unique, String description, boolean hidden, String defaultValue, boolean caseSensitive, List<String> extraInfo)
	{
		// Starts from a full copy, so fields not passed in (index, format, radix, signed,
		// identity, searchable, included) are kept.
		FieldDefinition copy = new FieldDefinition(column);
		copy.dataType = dataType;
		copy.catalog = catalog;
		copy.schema = schema;
		// The table argument is stored as the alias, and baseTable as the table.
		copy.table = baseTable;
		copy.tableAlias = table;
		copy.name = name;
		copy.label = label;
		copy.typeName = typeName;
		copy.length = columnSize;
		copy.precision = precision;
		copy.scale = scale;
		copy.nullability = nullability;
		copy.autoIncrement = autoIncrement;
		copy.readOnly = readOnly;
		copy.key = key;
		copy.unique = unique;
		copy.description = description;
		copy.hidden = hidden;
		// visible is always the opposite of hidden in a copy.
		copy.visible = !hidden;
		copy.defaultValue = defaultValue;
		copy.caseSensitive = caseSensitive;
		copy.properties = extraInfo == null ? new ArrayList<String>() : new ArrayList<String>(extraInfo);
		return copy;
	}

	/** As ResultSetMetaData says it: 0 no nulls, 1 nullable, 2 unknown. */
	public int getNullable()
	{
		return getNullability();
	}

	public int getSize()
	{
		return getColumnSize();
	}

	public boolean isUnique()
	{
		return unique;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	/** Further properties as name, value, name, value... */
	public List<String> getExtraInfo()
	{
		return getProperties();
	}
}
