package TelveTra;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A temporary table of the connection that a statement binds rows to: its columns (added as the
 * statement names them) and its rows, kept in the connection's TempDatabase as text by column name.
 */
class ResultTable
{
	private final TempDatabase store;

	private final String name;

	private final List<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();

	ResultTable(TempDatabase store, String name)
	{
		this.store = store;
		this.name = name;
		ColumnInfo2[] held = store.getColumns(name);
		if (held != null)
		{
			for (ColumnInfo2 column : held)
			{
				columns.add(column);
			}
		}
	}

	/**
	 * Adds a column named by the item (its alias, else its name) where the table has none of that
	 * name, typed by the item's literal value (text where it has none).
	 */
	public void addColumn(LeafNode item)
	{
		String column = item.getIdentifier();
		if (item instanceof MarkerNode || indexOf(column) >= 0)
		{
			return;
		}
		LiteralValue value = item.isParameter() ? null : item.getValue();
		ResultColumnInfo info = new ResultColumnInfo(column, value == null ? Types.VARCHAR : sqlType(value));
		info.table = name;
		info.index = columns.size() + 1;
		columns.add(info);
		store.setColumns(name, getColumns());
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
		return columns.size();
	}

	/** The position of a column (ignoring case), -1 where the table has none of that name. */
	public int indexOf(String column)
	{
		for (int i = 0; i < columns.size(); i++)
		{
			if (columns.get(i).getName().equalsIgnoreCase(column))
			{
				return i;
			}
		}
		return -1;
	}

	public ColumnInfo2[] getColumns()
	{
		return columns.toArray(new ColumnInfo2[0]);
	}

	/** The count of rows the table holds. */
	public int getCount()
	{
		List<TelveTra.Record> rows = store.getRows(name);
		return rows == null ? 0 : rows.size();
	}

	/**
	 * Adds a row of text values by column position: a null slot is a column the row does not set,
	 * DataConstants.NULL_VALUE a column it sets to null.
	 */
	public void addRow(Vector values) throws ProcessingException
	{
		TelveTra.Record row = new TelveTra.Record();
		for (int i = 0; i < values.size() && i < columns.size(); i++)
		{
			Object value = values.get(i);
			if (value != null)
			{
				row.set(columns.get(i).getName(), DataConstants.NULL_VALUE.equals(value) ? null : value.toString());
			}
		}
		store.insertRow(name, row);
	}

	/** Removes every row, keeping the columns. */
	public void clear()
	{
		store.createTable(name, getColumns());
	}
}
