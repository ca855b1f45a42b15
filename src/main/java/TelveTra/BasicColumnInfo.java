package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of a result as a result set describes it, with every field given: where it comes from
 * (catalog, schema, table and the alias the query gave the table), its name and label, its type
 * and sizes, its flags, and its extra properties as a name, value, name, value... list.
 */
class BasicColumnInfo extends ColumnInfo2
{
	public BasicColumnInfo(int index, String catalog, String schema, String table, String tableAlias, String name, String label,
		int dataType, int nullability, int columnSize, int precision, int scale, boolean caseSensitive, boolean currency,
		boolean signed, boolean readOnly, boolean searchable, boolean key, boolean autoIncrement, String defaultValue,
		String description, List<String> properties)
	{
		this.index = index;
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.tableAlias = tableAlias;
		this.name = name;
		this.label = label;
		this.dataType = dataType;
		this.nullability = nullability;
		// The column size is kept in the length field.
		this.length = columnSize;
		this.precision = precision;
		this.scale = scale;
		this.caseSensitive = caseSensitive;
		this.currency = currency;
		this.signed = signed;
		this.readOnly = readOnly;
		this.searchable = searchable;
		this.key = key;
		this.autoIncrement = autoIncrement;
		this.defaultValue = defaultValue;
		this.description = description;
		// The list is copied, so later changes to the caller's list do not reach this column, and
		// null becomes an empty list: properties is never null.
		this.properties = properties == null ? new ArrayList<String>() : new ArrayList<String>(properties);
	}
}
