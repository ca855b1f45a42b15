package TelveTra;

/**
 * The engine's base of a result set: rows numbered from 0 (-1 before the first), columns
 * described by columnInfos, values read by column (getValue / getObject, converted to a
 * java.sql.Types type with getObjectConverted). A result set opened on a source (RequestOptions)
 * reads that source's rows as its session, which it can move back and forth. As a PlanNode it
 * reaches a JDBC result set, where it scrolls as a ScrollableCursor (JDBC positions: 0 before
 * the first row, size + 1 after the last).
 */
abstract class ResultSetBase implements PlanNode, ScrollableCursor
{
	/** The connection the result set is read on; null without one. */
	protected ConnectionHolder context;

	/** The rows of the source this result set reads, or null. */
	protected ResultSetBase session;

	/** Writes to the connection's log; null without a connection. */
	protected Log logger;

	protected boolean closed;

	protected ColumnInfo2[] columnInfos;

	/** Per column, turns a value read as text into the type a reader asks for; made by prepare. */
	protected TextValueConverter[] converters;

	/** The columns as handed out by getColumns, made once from columnInfos. */
	protected ColumnInfo2[] metaCache;

	/** Whether a conversion error leaves the value out of its message. */
	protected boolean hideValues;

	/** Whether a value that cannot be converted is an error (else null, and logged). */
	protected boolean reportErrors;

	private CommandInfo command;

	/** Whether the cursor was moved after the last row (JDBC position size + 1). */
	private boolean pastEnd;

	protected ResultSetBase(ConnectionHolder context, RequestOptions options)
	{
		this.context = context;
		// Without a connection there is no log, so logger is null and callers must check.
		this.logger = context == null ? null : new Log(context);
		// With no options, conversion errors are reported rather than read as null.
		this.reportErrors = options == null || options.reportsErrors();
		PlanNode rows = options == null ? null : options.getRows();
		if (rows != null)
		{
			try
			{
				// A result set given as rows is read directly; any other plan goes through
				// CachedRowCursor so it can be moved back and forth.
				this.session = rows instanceof ResultSetBase ? (ResultSetBase) rows : new Rows(context, new CachedRowCursor(rows));
			}
			catch (Exception e)
			{
				// A constructor cannot throw the checked exception, so it is wrapped unchecked
				// with its cause kept.
				throw new IllegalStateException(ExceptionUtil.getMessage(e), e);
			}
		}
	}

	/** Readies the result set once its columns are built: no value is read yet. */
	protected void prepare() throws Exception
	{
		// Dropped so getColumns rebuilds its copy from the current columnInfos.
		metaCache = null;
		// One converter per column; none when there are no columns.
		converters = new TextValueConverter[columnInfos == null ? 0 : columnInfos.length];
		for (int i = 0; i < converters.length; i++)
		{
			converters[i] = new TextValueConverter();
		}
	}

	/** Whether a failed conversion to the type gives null (logged) rather than an error. */
	protected boolean isSuppressed(int jdbcType)
	{
		// The type is unused here; a subclass can decide per type.
		return !reportErrors;
	}

	protected boolean ignoresConversionErrors(int jdbcType)
	{
		return isSuppressed(jdbcType);
	}

	// ---- rows ----

	/** The rows the result set gives: those of its session, where it reads one. */
	public int getRowCount()
	{
		// Zero without a session; Rows overrides this with its own count.
		return session == null ? 0 : session.getRowCount();
	}

	public abstract boolean previous() throws Exception;

	public abstract boolean next() throws Exception;

	/** Moves to a row (from 0; -1 before the first). */
	public abstract boolean absolute(int row) throws Exception;

	/** The current row (from 0), -1 before the first. */
	public abstract int getRow() throws Exception;

	/** The most rows the result set gives, -1 for no limit. */
	public int getMaxRows() throws Exception
	{
		return -1;
	}

	public boolean isBeforeFirst() throws Exception
	{
		// An empty result set is never before its first row, since there is no row to come.
		return getRow() < 0 && getRowCount() > 0;
	}

	public void close() throws Exception
	{
		closed = true;
		// The session is dropped after closing, so a second close does not close it again.
		if (session != null)
		{
			session.close();
			session = null;
		}
		// After close, getColumnCount gives 0 and getColumns gives null.
		columnInfos = null;
		metaCache = null;
	}

	// ---- values: getValue and getObject name one read, each result set gives one of them ----

	public Object getValue(int column) throws Exception
	{
		// getValue and getObject call each other; a subclass must override one of them or a read
		// recurses until StackOverflowError.
		return getObject(column);
	}

	public Object getObject(int column) throws Exception
	{
		return getValue(column);
	}

	public Object getValue(int column, int jdbcType) throws Exception
	{
		// Same rule for the typed pair: override getValue or getObjectConverted.
		return getObjectConverted(column, jdbcType);
	}

	public Object getObjectConverted(int column, int jdbcType) throws Exception
	{
		return getValue(column, jdbcType);
	}

	/** Whether the column's value on the current row is null. */
	public boolean wasNull(int column) throws Exception
	{
		// Tests the unconverted value, read once more.
		return getObject(column) == null;
	}

	public ColumnInfo2[] getColumns() throws Exception
	{
		if (metaCache == null && columnInfos != null)
		{
			// Copies the array only; the ColumnInfo2 objects are shared, but callers cannot
			// reorder columnInfos.
			metaCache = columnInfos.clone();
		}
		return metaCache;
	}

	public int getColumnCount()
	{
		return columnInfos == null ? 0 : columnInfos.length;
	}

	public void setContext(CommandInfo command)
	{
		this.command = command;
	}

	// ---- ScrollableCursor: JDBC positions over the 0-based rows ----

	public boolean skip(int rows) throws Exception
	{
		// setPosition clamps to 0..size+1; true only when it ends on a row. With 3 rows, at 2,
		// skip(5) ends at 4 and gives false.
		setPosition(getPosition() + rows);
		int at = getPosition();
		return at >= 1 && at <= getSize();
	}

	public int getPosition() throws Exception
	{
		// Past the end the row stays on the last one, so size + 1 comes from the flag; row 0 gives
		// position 1.
		return pastEnd ? getSize() + 1 : getRow() + 1;
	}

	/**
	 * Moves to a JDBC position; before the first row and after the last stop there. After the
	 * last row the rows stay on the last one, which is not read from there.
	 */
	public void setPosition(int pos) throws Exception
	{
		int size = getSize();
		// With 3 rows, 7 becomes 4 and -2 becomes 0.
		int target = Math.max(0, Math.min(pos, size + 1));
		// Cleared first, so any move other than past the end leaves it off.
		pastEnd = false;
		if (target == size + 1)
		{
			// With no rows this is absolute(-1), before the first, while the position reports 1.
			absolute(size - 1);
			pastEnd = true;
		}
		else
		{
			// Position 1 is row 0; position 0 is -1, before the first row.
			absolute(target - 1);
		}
	}

	public int getSize() throws Exception
	{
		return getRowCount();
	}

	public boolean isLast() throws Exception
	{
		// False when there are no rows, since none can be last.
		return getSize() > 0 && getRow() == getSize() - 1;
	}

	public boolean isOpen()
	{
		return !closed;
	}

	public boolean isClosed()
	{
		return closed;
	}

	/** The rows of a plan as a session result set, read into memory so they can be moved over. */
	private static final class Rows extends ResultSetBase
	{
		private final CachedRowCursor rows;

		Rows(ConnectionHolder context, CachedRowCursor rows) throws Exception
		{
			// Null options: errors are reported and there is no session, so it never wraps itself.
			super(context, null);
			this.rows = rows;
			// Set before prepare, which sizes the converters by these columns.
			this.columnInfos = rows.getColumns();
			prepare();
		}

		public int getRowCount()
		{
			return rows.getRowCount();
		}

		public boolean previous()
		{
			// From position 1 or 0 it goes to before the first row and gives false.
			if (rows.getPosition() <= 1)
			{
				rows.setPosition(0);
				return false;
			}
			return rows.skip(-1);
		}

		public boolean next()
		{
			return rows.skip(1);
		}

		/** Moves to a row, or to before the first (-1); false for a row it does not have. */
		public boolean absolute(int row)
		{
			// rows works in JDBC positions, so row r is position r + 1.
			rows.setPosition(row + 1);
			// True for -1 (before the first) as well as for an existing row.
			return row >= -1 && row < rows.getSize();
		}

		public int getRow()
		{
			// Caps the position at size + 1 first, so past the end gives row size.
			return Math.min(rows.getPosition(), rows.getSize() + 1) - 1;
		}

		public Object getValue(int column) throws Exception
		{
			return rows.getObject(column);
		}

		public Object getObjectConverted(int column, int jdbcType) throws Exception
		{
			return rows.getValue(column, jdbcType);
		}

		public void close() throws Exception
		{
			// Closes the cached rows before clearing the base state.
			rows.close();
			super.close();
		}
	}

	/** The connection's log, as result sets write to it. */
	static final class Log
	{
		private final ConnectionHolder connection;

		Log(ConnectionHolder connection)
		{
			this.connection = connection;
		}

		/** A message (its {0}, {1}... filled from the arguments) under a category. */
		public void log(int level, LogLevels category, String message, Object... args)
		{
			// Without arguments the message is passed as it is, not formatted.
			connection.log(level, category, args.length == 0 ? message : ErrorMessages2.format(message, args));
		}

		public void log(int level, String category, String message, Object... args)
		{
			connection.log(level, category, args.length == 0 ? message : ErrorMessages2.format(message, args));
		}

		public void log(int level, LogLevels category, Exception error)
		{
			// Only the exception's message is logged, not its stack trace.
			connection.log(level, category, ExceptionUtil.getMessage(error));
		}
	}
}
