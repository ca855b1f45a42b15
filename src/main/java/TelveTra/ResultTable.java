package TelveTra;

import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

/**
 * A temporary table of the connection that a statement binds rows to: its columns (added as the
 * statement names them) and its rows, kept in the connection's TempDatabase (rows as text by
 * column name), which this reads them from.
 */
class ResultTable
{
	private final TempDatabase store;

	private final String name;

	ResultTable(TempDatabase store, String name)
	{
		this.store = store;
		this.name = name;
	}

	/**
	 * Adds a column named by the item (its alias, else its name) where the table has none of that
	 * name, typed by the item's literal value (text where it has none).
	 */
	public void addColumn(LeafNode item)
	{
		String column = item.getIdentifier();
		// Markers make no column, and a name already held in any case adds nothing, so no column
		// is doubled.
		if (item instanceof MarkerNode || indexOf(column) >= 0)
		{
			return;
		}
		// A parameter has no value yet, so it is typed as text.
		LiteralValue value = item.isParameter() ? null : item.getValue();
		ResultColumnInfo info = new ResultColumnInfo(column, value == null ? Types.VARCHAR : sqlType(value));
		ColumnInfo2[] held = getColumns();
		// held stays unchanged; the longer copy is written back whole.
		ColumnInfo2[] columns = Arrays.copyOf(held, held.length + 1);
		info.table = name;
		// The index starts at 1: the first column added gets 1, a third gets 3.
		info.index = columns.length;
		columns[held.length] = info;
		store.setColumns(name, columns);
	}

	private static int sqlType(LiteralValue value)
	{
		switch (value.getType())
		{
			case LiteralValue.INTEGER:
				return Types.INTEGER;
			case LiteralValue.DECIMAL:
				return Types.DECIMAL;
			case LiteralValue.BOOLEAN:
				return Types.BOOLEAN;
			default:
				return Types.VARCHAR;
		}
	}

	public int getColumnCount()
	{
		return getColumns().length;
	}

	/** The position of a column (ignoring case), -1 where the table has none of that name. */
	public int indexOf(String column)
	{
		ColumnInfo2[] columns = getColumns();
		for (int i = 0; i < columns.length; i++)
		{
			if (columns[i].getName().equalsIgnoreCase(column))
			{
				return i;
			}
		}
		return -1;
	}

	/** The table's columns, as the store holds them (none where it holds no table of the name). */
	public ColumnInfo2[] getColumns()
	{
		ColumnInfo2[] held = store.getColumns(name);
		// A table the store does not hold reads as no columns, so addColumn starts its list.
		return held == null ? new ColumnInfo2[0] : held;
	}

	/**
	 * Adds a row of text values by column position: a null slot is a column the row does not set,
	 * DataConstants.NULL_VALUE a column it sets to null.
	 */
	public void addRow(Vector values) throws ProcessingException
	{
		ColumnInfo2[] columns = getColumns();
		TelveTra.Record row = new TelveTra.Record();
		// Values past the column count are dropped; columns past the values stay unset.
		for (int i = 0; i < values.size() && i < columns.length; i++)
		{
			Object value = values.get(i);
			if (value != null)
			{
				// Other values are stored as their toString text, so Integer 5 becomes "5".
				row.set(columns[i].getName(), DataConstants.NULL_VALUE.equals(value) ? null : value.toString());
			}
		}
		store.insertRow(name, row);
	}

	/** Removes every row, keeping the columns. */
	public void clear()
	{
		// Recreating the table with its current columns drops every row.
		store.createTable(name, getColumns());
	}
}
