package TelveTra;

/**
 * The engine's row cursor: the rows a statement produces, read one after the other. Columns are
 * numbered from 0.
 */
public interface PlanNode
{
	boolean isBeforeFirst() throws Exception;

	boolean next() throws Exception;

	/** Whether the value last read from the column was null. */
	boolean wasNull(int column) throws Exception;

	void close() throws Exception;

	ColumnInfo2[] getColumns() throws Exception;

	Object getObject(int column) throws Exception;

	/** The value of a column converted to a java.sql.Types type. */
	Object getValue(int column, int type) throws Exception;

	int getColumnCount();

	/** For a query the rows matched, for a change the rows it affected. */
	int getRowCount() throws Exception;

	/** Whether the cursor still gives rows: false once closed. */
	default boolean isOpen() throws Exception
	{
		return true;
	}

	/** Tells the cursor which command it serves. */
	void setContext(CommandInfo command);
}
