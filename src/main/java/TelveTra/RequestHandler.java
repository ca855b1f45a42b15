package TelveTra;

import java.util.List;

/**
 * One request to a data source: execute sends it, fetchRecords reads the rows it gave.
 */
public interface RequestHandler
{
	void execute() throws Exception;

	/**
	 * Call after execute; the rows are the ones that request gave.
	 */
	List<TelveTra.Record> fetchRecords() throws Exception;
}
