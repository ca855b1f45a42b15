package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the engine's cursor over rows held in memory: the rows a table, a system table or a
 * local operator produced.
 */
public class PlanBuilder
{
	private ColumnInfo2[] columns = new ColumnInfo2[0];

	private List<?> rows = new ArrayList<Object[]>();

	private int rowCount = -1;

	public PlanBuilder(ConnectionHolder session, PlanRequest request)
	{
	}

	/** The columns and the rows, each an Object[] in column order (a null row has all values null). */
	public PlanBuilder withColumns(ColumnInfo2[] columns, List<?> rows)
	{
		this.columns = columns;
		this.rows = rows;
		return this;
	}

	/** For a change: the number of rows it affected, and no columns. */
	public PlanBuilder withRowCount(int rowCount)
	{
		this.rowCount = rowCount;
		return this;
	}

	public PlanNode build()
	{
		// The default -1 marks rows from a query, so the count is the rows' number; a change keeps
		// the count it was given.
		return new Rows(columns, rows, rowCount < 0 ? rows.size() : rowCount);
	}

	/** A cursor over rows in memory. */
	static final class Rows implements PlanNode
	{
		private final ColumnInfo2[] columns;

		private final List<?> rows;

		private final int rowCount;

		private int position = -1;

		private boolean closed;

		private CommandInfo command;

		Rows(ColumnInfo2[] columns, List<?> rows, int rowCount)
		{
			this.columns = columns;
			this.rows = rows;
			this.rowCount = rowCount;
		}

		public boolean isBeforeFirst()
		{
			// False for an empty cursor, so a result with no rows is never before its first row.
			return position < 0 && !rows.isEmpty();
		}

		public boolean next()
		{
			// Past the last row, position stays at rows.size(), so further calls keep returning
			// false.
			if (closed || position >= rows.size())
			{
				return false;
			}
			position++;
			return position < rows.size();
		}

		private Object[] row()
		{
			if (position < 0 || position >= rows.size())
			{
				// Reading before the first next or after the last throws, naming the command's SQL
				// when known.
				throw new IllegalStateException("The cursor" + (command == null ? "" : " of " + command.getSql()) + " is not on a row.");
			}
			return (Object[]) rows.get(position);
		}

		public boolean wasNull(int column)
		{
			Object[] row = row();
			// A null row reads as all nulls; column is a 0-based index into the row array.
			return row == null || row[column] == null;
		}

		public void close()
		{
			// Only stops next; the current row's values can still be read.
			closed = true;
		}

		public boolean isOpen()
		{
			return !closed;
		}

		public ColumnInfo2[] getColumns()
		{
			return columns;
		}

		public Object getObject(int column)
		{
			Object[] row = row();
			return row == null ? null : row[column];
		}

		/** The value as held; for a character type its text. */
		public Object getValue(int column, int type)
		{
			Object value = getObject(column);
			switch (type)
			{
				case java.sql.Types.CHAR:
				case java.sql.Types.VARCHAR:
				case java.sql.Types.LONGVARCHAR:
				case java.sql.Types.NCHAR:
				case java.sql.Types.NVARCHAR:
				case java.sql.Types.LONGNVARCHAR:
					// toPlainString avoids exponent form: 1E+3 gives 1000, not 1E+3.
					return value == null ? null : value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).toPlainString() : value.toString();
				default:
					return value;
			}
		}

		public int getColumnCount()
		{
			return columns.length;
		}

		public int getRowCount()
		{
			// The count given to withRowCount, else the number of rows when built.
			return rowCount;
		}

		public void setContext(CommandInfo command)
		{
			this.command = command;
		}
	}
}
