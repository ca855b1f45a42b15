package TelveTra;

/**
 * EXISTS (SELECT ...): true when the subquery returns a row.
 */
public class RefSource extends RefNode
{
	private final RowFilter query;

	public RefSource(RowFilter query)
	{
		this.query = query;
	}

	/** The subquery. */
	public RowFilter getFilter()
	{
		return query;
	}

	@Override
	public boolean isConstant()
	{
		// Never constant: the result depends on the rows the subquery returns at run time.
		return false;
	}

	@Override
	public String toSql()
	{
		return "EXISTS (" + query.toSql() + ")";
	}
}
