package TelveTra;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A connection's database as the operations see it: the values kept for the whole session, by
 * name (BulkInsertFunction's batch counter), and the sources an INSERT reads its rows from: the
 * rows of its SELECT, or those of its VALUES (the connection's last insert, recorded by the engine
 * before it runs the script).
 */
public class DatabaseContext
{
	private final ConnectionHolder connection;

	/**
	 * Keys are kept lower-case, so names that differ only in case share one value.
	 */
	private final Hashtable<String, Object> attributes = new Hashtable<String, Object>();

	public DatabaseContext(ConnectionHolder connection)
	{
		this.connection = connection;
	}

	/** The connection's temporary tables as statements change them. */
	public TableManager getTableManager()
	{
		// A new TableManager on every call, all over the same connection.
		return new TableManager(connection);
	}

	/** A session value by name (ignoring case), or null. */
	public Object getAttribute(String name)
	{
		// The name must not be null, since it is lower-cased first.
		return attributes.get(name.toLowerCase());
	}

	/** Keeps a session value; null removes it. */
	public void setAttribute(String name, Object value)
	{
		// A Hashtable cannot hold null, so a null value removes the entry instead.
		if (value == null)
			attributes.remove(name.toLowerCase());
		else
			attributes.put(name.toLowerCase(), value);
	}

	/**
	 * A reader of the rows of a source: those of the SELECT of the INSERT being run (the source is
	 * its table), else the rows of the connection's last INSERT when it wrote to a table of that
	 * name; null when neither holds the source.
	 */
	public ColumnResolverBase resolve(ScopeNode source) throws Exception
	{
		String name = source == null ? null : source.getName();
		// A null source or empty name gives null before the last insert is looked at.
		if (StringUtils2.isEmpty(name))
			return null;
		InsertInfo insert = connection.getLastInsert();
		// A SELECT comes first: its rows are read by running it on this same connection, and the
		// source name is not compared here.
		if (insert != null && insert.getSelect() != null)
		{
			ConnectionHandle handle = new QueryRunner().prepare(connection, new Statement2(insert.getSelect()));
			return new CursorColumnResolver(handle, handle.execute(null));
		}
		if (insert != null && name.equalsIgnoreCase(insert.getTable()))
		{
			List<String> names = new ArrayList<String>();
			// Column names are gathered once each, in order of first appearance across all rows;
			// rows {a,b} and {b,c} give a, b, c.
			for (TelveTra.Record row : insert.getRows())
			{
				for (String column : row.getColumns())
				{
					if (!names.contains(column))
						names.add(column);
				}
			}
			return new Rows(names, insert.getRows());
		}
		return null;
	}

	/** Rows held in memory, each a record of text values by column name. */
	private static final class Rows extends ColumnResolverBase
	{
		private final List<String> names;
		private final List<TelveTra.Record> rows;
		/**
		 * -1 is before the first row; next() moves to the first.
		 */
		private int index = -1;
		/** The read position in the current row's binary value, by column. */
		private final Hashtable<Integer, Integer> read = new Hashtable<Integer, Integer>();

		Rows(List<String> names, List<TelveTra.Record> rows)
		{
			this.names = names;
			this.rows = rows == null ? new ArrayList<TelveTra.Record>() : rows;
		}

		@Override
		public boolean next()
		{
			// A move to another row restarts every binary read at that row's first byte.
			read.clear();
			// The index stops at rows.size(), so calls after the end keep returning false.
			if (index < rows.size())
				index++;
			return index < rows.size();
		}

		@Override
		public int findColumn(String name)
		{
			for (int i = 0; i < names.size(); i++)
			{
				if (names.get(i).equalsIgnoreCase(name))
					return i;
			}
			return -1;
		}

		@Override
		public boolean hasValue(int column)
		{
			return getString(column) != null;
		}

		@Override
		public int getRowCount()
		{
			return rows.size();
		}

		@Override
		public String getString(int column)
		{
			// Before the first row, after the last, or an unknown column all give null, which
			// hasValue reads as no value.
			if (index < 0 || index >= rows.size() || column < 0 || column >= names.size())
				return null;
			return rows.get(index).get(names.get(column));
		}

		/** A binary column's value is the bytes of its text, read in chunks from its start. */
		@Override
		public int readBytes(int column, byte[] buffer, int offset, int length)
		{
			String text = getString(column);
			if (text == null)
				return -1;
			byte[] value = StringUtils2.toBytes(text);
			// Each column keeps its own read position: 10 bytes read 4 at a time give 4, 4, 2,
			// then -1.
			int from = read.containsKey(column) ? read.get(column) : 0;
			int count = Math.min(length, value.length - from);
			if (count <= 0)
				return -1;
			System.arraycopy(value, from, buffer, offset, count);
			read.put(column, from + count);
			return count;
		}
	}
}
