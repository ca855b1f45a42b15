package TelveTra;

import java.sql.Types;

/**
 * A column of a table as the column listing (parquetadoListColumns) gives it: its row of values
 * by name (ColumnName, DataTypeName, IsKey, References, ...) read as column metadata.
 */
class ColumnMetadata extends ColumnInfo2
{
	private final TelveTra.Record row;

	/** A listed column, the ordinal-th of its table (from 0). */
	ColumnMetadata(TelveTra.Record row, String catalog, String schema, String table, int ordinal)
	{
		this.row = row;
		// The row's base catalog, schema and table win; the given values fill in only where the
		// row has none.
		this.catalog = StringUtils2.coalesce(row.get("BaseCatalogName"), catalog);
		this.schema = StringUtils2.coalesce(row.get("BaseSchemaName"), schema);
		this.table = StringUtils2.coalesce(row.get("TableName"), table);
		this.name = row.get("ColumnName");
		this.typeName = row.get("DataTypeName");
		// Must run before the length is read, which depends on the type.
		this.dataType = sqlTypeOf(typeName);
		// -1 where the listing gives no readable number.
		this.precision = StringUtils2.toInt(row.get("NumericPrecision"), -1);
		this.scale = StringUtils2.toInt(row.get("NumericScale"), -1);
		// Without a ColumnSize, VARCHAR and VARBINARY get -1 and other types take the precision,
		// so the precision must be set first.
		this.length = StringUtils2.toInt(row.get("ColumnSize"), dataType == Types.VARCHAR || dataType == Types.VARBINARY ? -1 : precision);
		// A missing IsNullable counts as nullable (1).
		this.nullability = StringUtils2.toBoolean(row.get("IsNullable"), true) ? 1 : 0;
		this.key = StringUtils2.toBoolean(row.get("IsKey"), false);
		this.readOnly = StringUtils2.toBoolean(row.get("IsReadOnly"), false);
		this.autoIncrement = StringUtils2.toBoolean(row.get("IsAutoIncrement"), false);
		this.description = row.get("Description");
		this.index = ordinal;
		// Every listed value is kept as a name-value property, so getPropertyValue finds it under
		// its listing name.
		for (int i = 0; i < row.getColumns().size(); i++)
		{
			properties.add(row.getColumns().get(i));
			properties.add(row.getValue(i));
		}
	}

	/** A column of a user defined view, the ordinal-th of the view (from 0), as its query gives it. */
	ColumnMetadata(ColumnInfo2 column, int ordinal)
	{
		// Built over an empty row, then its fields are overwritten with those of the view's
		// column.
		this(new TelveTra.Record(), column.getCatalog(), column.getSchema(), column.getTable(), ordinal);
		this.name = column.getName();
		this.typeName = column.getTypeName();
		this.dataType = column.getDataType();
		this.precision = column.getPrecision();
		this.scale = column.getScale();
		this.length = column.getLength();
		this.nullability = column.getNullability();
		// Columns of a view are never written through.
		this.readOnly = true;
		this.description = column.getDescription();
	}

	/**
	 * The java.sql.Types code of a Parquet type name as the column listing writes it (the
	 * converted type where the file has one, else the physical type), or of a SQL type name.
	 */
	static int sqlTypeOf(String typeName)
	{
		// Matched trimmed and in upper case, so " int64 " counts as INT64; null falls through to
		// the default.
		String t = typeName == null ? "" : typeName.trim().toUpperCase();
		switch (t)
		{
			case "INT64":
			case "INT_64":
			// Unsigned 32-bit values exceed int, so they are read as BIGINT.
			case "UINT_32":
			case "UINT_64":
			case "LONG":
				return Types.BIGINT;
			case "INT32":
			case "INT_8":
			case "INT_16":
			case "INT_32":
			case "UINT_8":
			case "UINT_16":
				return Types.INTEGER;
			case "FLOAT":
			case "REAL":
				return Types.REAL;
			case "DOUBLE":
				return Types.DOUBLE;
			case "BOOLEAN":
			case "BOOL":
				return Types.BOOLEAN;
			case "DECIMAL":
				return Types.DECIMAL;
			case "DATE":
				return Types.DATE;
			case "TIME_MILLIS":
			case "TIME_MICROS":
				return Types.TIME;
			case "DATETIME":
			// INT96 holds timestamps, so it is read as TIMESTAMP.
			case "INT96":
			case "TIMESTAMP_MILLIS":
			case "TIMESTAMP_MICROS":
				return Types.TIMESTAMP;
			case "BYTE_ARRAY":
			case "FIXED_LEN_BYTE_ARRAY":
				return Types.VARBINARY;
			default:
				int sql = ArrayUtils.sqlTypeOf(t);
				// A name that ArrayUtils answers with -99 is read as VARCHAR.
				return sql == -99 ? Types.VARCHAR : sql;
		}
	}

	/** A value of the listing by name (IsPseudoColumn, IsArray, ...). */
	public String getAttribute(String attribute)
	{
		return row.get(attribute);
	}

	/** The column this one references ("Table.Column"), or null. */
	public String getKeyReference()
	{
		return row.get("References");
	}

	public boolean isNullable()
	{
		return nullability != 0;
	}

	public String getCatalogName()
	{
		return catalog;
	}

	public String getSchemaName()
	{
		return schema;
	}

	public boolean isGenerated()
	{
		return StringUtils2.toBoolean(row.get("IsGeneratedColumn"), false);
	}

	public boolean isHidden()
	{
		return StringUtils2.toBoolean(row.get("IsHidden"), false);
	}
}
