package TelveTra;

/**
 * Any other expression of the parse tree as a function argument (a column, a parameter, an
 * operator, a condition): the evaluator gives its value; a column gives its type.
 */
class NodeExpression extends AbstractRequestHandler
{
	private final ChildNode node;

	NodeExpression(ChildNode node)
	{
		this.node = node;
	}

	@Override
	public Object handle(EvalContext context, PlanNode row) throws Exception
	{
		return context.evaluate(node);
	}

	/** The column's type for a column, else unknown (-99); asked anew, as the row's columns may change. */
	@Override
	public ResultValue prepare(EvalContext context)
	{
		// Only a leaf can name a column; findColumn may still give null, and then the defaults
		// apply.
		ColumnInfo2 column = node instanceof LeafNode ? context.findColumn((LeafNode) node) : null;
		if (column != null)
			return new ResultValue(column.getType(), column.getPrecision(), column.getScale(), column.getLength());
		// The sizes are the defaults of the unknown type -99 under this metadata.
		int[] sizes = TypeDefaults.resolve(context.getMetadata(), -99, null, null, null, true);
		return new ResultValue(-99, sizes[0], sizes[1], sizes[2]);
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}
}
