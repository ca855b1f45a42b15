/*
 * Keeps temporary tables in two concurrent maps, one of column arrays and one of row lists, both
 * keyed by the lowercased table name. find turns the store to one table, and getCount, getColumns
 * and getAppender then work on that table. That choice is one field shared by every caller of the
 * same store. Row lists are locked while rows are added or copied.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A connection's temporary tables (#NAME), held in memory for as long as the connection lives.
 */
public class TempDatabase implements TempTableStore
{
	private final ConcurrentHashMap<String, ColumnInfo2[]> columns = new ConcurrentHashMap<String, ColumnInfo2[]>();

	private final ConcurrentHashMap<String, List<Record>> rows = new ConcurrentHashMap<String, List<Record>>();

	private static String key(String table)
	{
		// Lowercasing makes "#Temp" and "#TEMP" the same table in both maps.
		return table.toLowerCase();
	}

	public boolean tableExists(String table)
	{
		return columns.containsKey(key(table));
	}

	public void createTable(String table, ColumnInfo2[] tableColumns)
	{
		columns.put(key(table), tableColumns);
		// Creating a table replaces any table of that name and drops its rows.
		rows.put(key(table), new ArrayList<Record>());
	}

	/** Gives a table its columns, keeping its rows; creates it, empty, where it is absent. */
	public void setColumns(String table, ColumnInfo2[] tableColumns)
	{
		// putIfAbsent keeps the rows of an existing table, so only an absent table gets an empty
		// list.
		rows.putIfAbsent(key(table), new ArrayList<Record>());
		columns.put(key(table), tableColumns);
	}

	@Override
	public boolean hasTable(String table)
	{
		return tableExists(table);
	}

	/** Creates LastResultInfo#TEMP, without columns or rows, where it is absent. */
	@Override
	public void initialize()
	{
		if (!tableExists("LastResultInfo#TEMP"))
		{
			createTable("LastResultInfo#TEMP", new ColumnInfo2[0]);
		}
	}

	public void dropTable(String table)
	{
		columns.remove(key(table));
		rows.remove(key(table));
	}

	public void insertRow(String table, Record row) throws ProcessingException
	{
		List<Record> list = rows.get(key(table));
		if (list == null)
		{
			throw new ProcessingException("TempTable", "The temporary table '" + table + "' does not exist.");
		}
		// Locking the list itself keeps adds and getRows copies of the same table from
		// interleaving.
		synchronized (list)
		{
			list.add(row);
		}
	}

	public ColumnInfo2[] getColumns(String table)
	{
		return columns.get(key(table));
	}

	/** A copy of the table's rows. */
	public List<Record> getRows(String table)
	{
		List<Record> list = rows.get(key(table));
		if (list == null)
		{
			return null;
		}
		synchronized (list)
		{
			// Callers get a copy, so they can iterate over it while other threads insert rows.
			return new ArrayList<Record>(list);
		}
	}

	/** The table find turned the store to. */
	private volatile String current;

	@Override
	public TempTableStore find(ScopeNode table)
	{
		current = table.getTableName();
		return this;
	}

	@Override
	public int getCount()
	{
		// With no table chosen, or the chosen table dropped, the count is 0.
		List<Record> list = current == null ? null : getRows(current);
		return list == null ? 0 : list.size();
	}

	@Override
	public List<ColumnInfo2> getColumns()
	{
		ColumnInfo2[] held = current == null ? null : getColumns(current);
		return held == null ? new ArrayList<ColumnInfo2>() : java.util.Arrays.asList(held);
	}

	@Override
	public RowAppender getAppender()
	{
		// The name is captured here, so a later find on this store does not redirect this
		// appender.
		final String table = current;
		if (table == null)
			throw new IllegalStateException("No temporary table is chosen to append rows to.");
		RowWriter writer = new RowWriter()
		{
			@Override
			public void addColumns(List added)
			{
				setColumns(table, (ColumnInfo2[]) added.toArray(new ColumnInfo2[0]));
			}

			@Override
			public void writeRows(java.util.Vector rows) throws Exception
			{
				for (Object values : rows)
				{
					// Each row goes through a new ResultTable on this store and the captured
					// table.
					new ResultTable(TempDatabase.this, table).addRow(new java.util.Vector<Object>((List<?>) values));
				}
			}

			@Override
			public void finish()
			{
			}
		};
		// The appender starts with the columns the table has at this moment.
		return new RowAppender(writer, getColumns().toArray(new ColumnInfo2[0]));
	}
}
