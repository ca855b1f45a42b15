package TelveTra;

/**
 * The rows of a SELECT run over the rows of a plan in place of its FROM. open reads the plan's
 * rows (their columns from the metadata source, where one is set), runs the select's clauses on
 * them with the value fetcher evaluating its expressions, and the result is then read as a cursor.
 */
class TableResultSet implements PlanNode
{
	private final ConnectionHolder connection;

	private final RowFilter select;

	private final PlanNode source;

	private PlanMetadata metadataSource;

	private ValueFetcher valueFetcher;

	private boolean useColumnLabel = true;

	private PlanNode rows;

	public TableResultSet(ConnectionHolder connection, RowFilter select, PlanNode source)
	{
		this.connection = connection;
		this.select = select;
		this.source = source;
	}

	public void setMetadataSource(PlanMetadata metadataSource)
	{
		this.metadataSource = metadataSource;
	}

	public void setValueFetcher(ValueFetcher valueFetcher)
	{
		this.valueFetcher = valueFetcher;
	}

	/** Whether each result column is named by its label (its alias in the select list). */
	public void setUseColumnLabel(boolean useColumnLabel)
	{
		this.useColumnLabel = useColumnLabel;
	}

	public void open() throws Exception
	{
		SelectRunner.RowSet read = SelectRunner.materialize(source);
		ColumnInfo2[] columns = metadataSource != null ? metadataSource.getColumns() : read.columns;
		ValueFetcher fetcher = valueFetcher != null ? valueFetcher : new ValueFetcher(connection, select, columns);
		SelectRunner.RowSet result = new SelectRunner(new TablePlanContext(connection, null), fetcher, null).run(select, new SelectRunner.RowSet(columns, read.rows));
		ColumnInfo2[] resultColumns = result.columns;
		if (useColumnLabel)
		{
			resultColumns = new ColumnInfo2[result.columns.length];
			for (int i = 0; i < resultColumns.length; i++)
			{
				ResultColumnInfo named = new ResultColumnInfo(result.columns[i]);
				named.name = result.columns[i].getLabel();
				resultColumns[i] = named;
			}
		}
		rows = new PlanBuilder(connection, null).withColumns(resultColumns, result.rows).build();
	}

	private PlanNode rows() throws ProcessingException
	{
		if (rows == null)
		{
			throw new ProcessingException("TableResultSet", "The result set is not open.");
		}
		return rows;
	}

	public boolean isBeforeFirst() throws Exception
	{
		return rows().isBeforeFirst();
	}

	public boolean next() throws Exception
	{
		return rows().next();
	}

	public boolean wasNull(int column) throws Exception
	{
		return rows().wasNull(column);
	}

	public void close() throws Exception
	{
		if (rows != null)
		{
			rows.close();
		}
	}

	public boolean isOpen() throws Exception
	{
		return rows != null && rows.isOpen();
	}

	public ColumnInfo2[] getColumns() throws Exception
	{
		return rows().getColumns();
	}

	public Object getObject(int column) throws Exception
	{
		return rows().getObject(column);
	}

	public Object getValue(int column, int type) throws Exception
	{
		return rows().getValue(column, type);
	}

	public int getColumnCount()
	{
		return rows == null ? 0 : rows.getColumnCount();
	}

	public int getRowCount() throws Exception
	{
		return rows().getRowCount();
	}

	public void setContext(CommandInfo command)
	{
		if (rows != null)
		{
			rows.setContext(command);
		}
	}
}
