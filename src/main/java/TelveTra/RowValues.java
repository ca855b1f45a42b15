package TelveTra;

import java.util.HashMap;
import java.util.Vector;

/**
 * A row of a system table as a Record: each column's name with its value, in column order.
 */
class RowValues extends TelveTra.Record
{
	public RowValues(boolean included, ColumnInfo2[] columns, Vector values, HashMap properties)
	{
		for (int i = 0; i < columns.length; i++)
		{
			// A column past the end of values gets null; values past the last column are ignored.
			// Other values are stored as text.
			Object value = i < values.size() ? values.get(i) : null;
			set(columns[i].getName(), value == null ? null : String.valueOf(value));
		}
		setIncluded(included);
		setProperties(properties);
	}
}
