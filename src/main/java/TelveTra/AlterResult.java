package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * What an alteration of a table did: the columns it changed and the statements it ran for them.
 */
public class AlterResult
{
	/**
	 * The two lists grow together, so index i of one pairs with index i of the other.
	 */
	private final List<String> columns = new ArrayList<String>();
	private final List<String> statements = new ArrayList<String>();

	public void add(String column, String sql)
	{
		columns.add(column);
		statements.add(sql);
	}

	public List<String> getColumns()
	{
		// Returns the live list.
		return columns;
	}

	public List<String> getStatements()
	{
		return statements;
	}
}
