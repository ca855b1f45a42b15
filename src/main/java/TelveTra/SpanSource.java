package TelveTra;

/**
 * A comparison against a subquery: 'a IN (SELECT ...)', 'a NOT IN (SELECT ...)', 'a = (SELECT ...)'.
 */
public class SpanSource extends ComparisonNode
{
	private final RowFilter query;

	public SpanSource(ChildNode left, Operator operator, RowFilter query)
	{
		// The subquery also becomes the right operand, wrapped in a SubqueryItem, so code in the
		// base class sees it.
		super(left, operator, new SubqueryItem(query));
		this.query = query;
	}

	/** The subquery. */
	public RowFilter getFilter()
	{
		return query;
	}

	public RowFilter source()
	{
		return getFilter();
	}

	@Override
	public boolean isConstant()
	{
		return false;
	}

	@Override
	public ChildNode withOperands(CloneableList<ChildNode> operands)
	{
		// Only the first operand is taken from the list. The subquery comes from this node, so any
		// replacement right operand is dropped.
		return new SpanSource(operands.get(0), operator(), query);
	}
}
