package TelveTra;

/**
 * Reads the records of a query one at a time: fetchNext moves to the next record and getRecord
 * gives it.
 */
interface RecordReceiver
{
	/** How records are committed as they are read (1: each one). */
	void setCommit(int mode);

	/** How many records to read per round trip (-1: all). */
	void setFetchSize(int size);

	void setContext(TagContext context);

	/** Whether the reading was stopped. */
	boolean isInterrupted();

	/** Moves to the next record, waiting at most timeout ms (-1: no limit); false at the end. */
	boolean fetchNext(int timeout) throws CastException;

	/**
	 * Gives the record that fetchNext last moved to; it is meaningful only after fetchNext
	 * returned true.
	 */
	TelveTra.Record getRecord();
}
