package TelveTra;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A connection's temporary tables (#NAME), held in memory for as long as the connection lives.
 */
public class TempDatabase
{
	private final ConcurrentHashMap<String, ColumnInfo2[]> columns = new ConcurrentHashMap<String, ColumnInfo2[]>();

	private final ConcurrentHashMap<String, List<Record>> rows = new ConcurrentHashMap<String, List<Record>>();

	private static String key(String table)
	{
		return table.toLowerCase();
	}

	public boolean tableExists(String table)
	{
		return columns.containsKey(key(table));
	}

	public void createTable(String table, ColumnInfo2[] tableColumns)
	{
		columns.put(key(table), tableColumns);
		rows.put(key(table), new ArrayList<Record>());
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
			return new ArrayList<Record>(list);
		}
	}
}
