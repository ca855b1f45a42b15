package TelveTra;

/**
 * A column of a computed result: a copy of the source column it shows, or a new column for an
 * expression, under the label the select list gives it.
 */
class ResultColumnInfo extends ColumnInfo2
{
	ResultColumnInfo(String name, int dataType)
	{
		// VARCHAR columns get a size of 2000; every other type gets 0.
		super(name, dataType, dataType == java.sql.Types.VARCHAR ? 2000 : 0);
	}

	ResultColumnInfo(ColumnInfo2 source)
	{
		index = source.getIndex();
		catalog = source.getCatalog();
		schema = source.getSchema();
		table = source.getTable();
		tableAlias = source.getTableAlias();
		name = source.getName();
		// The source's alias becomes this column's label.
		label = source.getAlias();
		dataType = source.getDataType();
		typeName = source.getTypeName();
		length = source.getLength();
		precision = source.getPrecision();
		scale = source.getScale();
		nullability = source.getNullability();
		description = source.getDescription();
		key = source.isKey();
		readOnly = source.isReadOnly();
		// The properties list is shared with the source, not copied.
		properties = source.getProperties();
	}

	/** The same column read through a table alias. */
	ResultColumnInfo inTable(String alias)
	{
		// Copies first, so setting the alias leaves this column unchanged.
		ResultColumnInfo copy = new ResultColumnInfo(this);
		copy.tableAlias = alias;
		return copy;
	}
}
