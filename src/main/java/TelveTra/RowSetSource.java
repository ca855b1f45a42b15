package TelveTra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows a row set walks, held in memory, with their columns: each column's index by name
 * (lower case), the names in order, and their descriptions.
 */
interface RowSetSource
{
	/**
	 * Look columns up by their lower-case name; a name in another case is not found.
	 */
	HashMap getColumnIndex();

	List<TelveTra.Record> getRows();

	ArrayList getColumnNames();

	ColumnInfo2[] getColumns();
}
