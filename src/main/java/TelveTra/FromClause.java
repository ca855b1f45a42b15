package TelveTra;

import java.util.List;

/**
 * The tables of a FROM clause, in order; each carries its join.
 */
public class FromClause
{
	private final List<ScopeNode> tables;

	public FromClause(List<ScopeNode> tables)
	{
		// The list is kept as given, not copied, so callers and getTables share it.
		this.tables = tables;
	}

	public List<ScopeNode> getTables()
	{
		return tables;
	}
}
