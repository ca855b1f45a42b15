/*
 * Builds a fully described result column by copying each constructor argument straight into the
 * fields it inherits from ColumnInfo2.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * A result column described in full: position, source table and alias, names, type, size and
 * flags, remarks, default and further name-value properties.
 */
public class ResultColumn extends ColumnInfo2 {

	public ResultColumn(int ordinal, String catalog, String schema, String table, String tableAlias,
			String name, String label, int dataType, int precision, int columnSize, int scale, int radix,
			boolean autoIncrement, boolean caseSensitive, boolean currency, boolean nullable,
			boolean readOnly, boolean key, boolean identity,
			String remarks, String defaultValue, List<String> properties) {
		this.index = ordinal;
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.tableAlias = tableAlias;
		this.name = name;
		this.label = label;
		this.dataType = dataType;
		this.precision = precision;
		// columnSize is stored in the inherited length field.
		this.length = columnSize;
		this.scale = scale;
		this.radix = radix;
		this.autoIncrement = autoIncrement;
		this.caseSensitive = caseSensitive;
		this.currency = currency;
		// The boolean becomes the inherited int nullability: 1 when nullable, 0 when not.
		this.nullability = nullable ? 1 : 0;
		this.readOnly = readOnly;
		this.key = key;
		this.identity = identity;
		this.description = remarks;
		this.defaultValue = defaultValue;
		// A null list becomes a new empty list, so properties is never null after construction; a
		// list that is passed in is kept as given.
		this.properties = properties == null ? new ArrayList<String>() : properties;
	}
}
