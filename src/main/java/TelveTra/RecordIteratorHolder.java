package TelveTra;

/**
 * The open reader of a query's rows, kept in the state store between the pages of the query.
 */
class RecordIteratorHolder implements ClosableResource
{
	public RowReader reader;

	@Override
	public void close() throws Exception
	{
		// With no reader set, close does nothing.
		if (reader != null)
			reader.close();
	}
}
