package TelveTra;

/**
 * A scalar subquery used as a value: '(SELECT ...)'.
 */
public class SubqueryItem extends LeafNode
{
	private final RowFilter query;

	public SubqueryItem(RowFilter query)
	{
		this.query = query;
	}

	public RowFilter getQuery()
	{
		return query;
	}

	@Override
	public boolean isConstant()
	{
		// Reported as not constant whatever the nested query holds.
		return false;
	}

	@Override
	public String toSql()
	{
		// The parentheses keep the nested SELECT one value when its text is embedded in larger
		// SQL.
		return "(" + query.toSql() + ")";
	}
}
