package TelveTra;

/**
 * A select item or value that is a computed expression (not a bare name, function or literal).
 */
public class ExpressionItem extends LeafNode
{
	private final ChildNode expression;

	public ExpressionItem(ChildNode expression)
	{
		this.expression = expression;
	}

	public ExpressionItem(ChildNode expression, String alias)
	{
		this(expression);
		this.alias = alias;
	}

	@Override
	public Object getExpression()
	{
		return expression;
	}

	@Override
	public ChildNode resolve()
	{
		// The wrapped expression is what gets compiled, so an ExpressionItem never reaches the
		// compiler itself.
		return expression;
	}

	@Override
	public CloneableList<ChildNode> getOperands()
	{
		CloneableList<ChildNode> list = new CloneableList<ChildNode>();
		list.add(expression);
		return list;
	}

	@Override
	public ChildNode withOperands(CloneableList<ChildNode> operands)
	{
		// Only the first operand is read, matching the one-element list getOperands gives; the
		// alias carries over to the new item.
		return new ExpressionItem(operands.get(0), alias);
	}

	@Override
	public String toSql()
	{
		return expression.toSql();
	}
}
