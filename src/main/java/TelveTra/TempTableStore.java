package TelveTra;

/**
 * A connection's store of temporary tables as the statement jobs see it: whether a table is
 * held, and readying the store's LastResultInfo table.
 */
public interface TempTableStore
{
	/** Whether the store holds a table of that name (ignoring case). */
	boolean hasTable(String table);

	/** Readies the store: its LastResultInfo#TEMP table exists (empty where it was absent). */
	void initialize();

	/**
	 * Turns the store to a table (the table a statement writes its results to): getCount,
	 * getColumns and getAppender then work on it. Returns the store.
	 */
	TempTableStore find(ScopeNode table);

	/** The number of rows of the table the store is turned to (0 where it holds none). */
	int getCount();

	/** The columns of the table the store is turned to (none where it holds none). */
	java.util.List<ColumnInfo2> getColumns();

	/** Appends rows, values in column order, to the table the store is turned to. */
	RowAppender getAppender();
}
