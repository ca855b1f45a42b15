package TelveTra;

/**
 * Reads a data file into rows a page at a time for a RowReader: init opens the file, each
 * processPage call emits up to the asked number of rows to the config's output.
 */
interface PageHandler
{
	/** Opens a file; rowLimit > 0 caps each page at that many rows; columns null reads them all. */
	void init(String fileName, int rowLimit, String[] columns) throws ProcessingException;

	/** Emits up to pageSize more rows to config; false when the file is skipped. */
	boolean processPage(int pageSize, InputConfig config, String fileName) throws Exception;

	/** Closes the file. */
	void close() throws Exception;

	/** The rows read so far. */
	int getRowCount();
}
