/*
 * Joins two conditions with AND or OR; the operand list always holds left then right, which
 * withOperands reads back by position while keeping the operator.
 */
package TelveTra;

/**
 * Two conditions joined by AND or OR.
 */
public class LogicalNode extends RefNode
{
	private final ChildNode left;
	private final boolean and;
	private final ChildNode right;

	public LogicalNode(ChildNode left, boolean and, ChildNode right)
	{
		this.left = left;
		this.and = and;
		this.right = right;
	}

	public ChildNode left()
	{
		return left;
	}

	public ChildNode right()
	{
		return right;
	}

	/** True for AND, false for OR. */
	public boolean isAnd()
	{
		return and;
	}

	@Override
	public CloneableList<ChildNode> getOperands()
	{
		CloneableList<ChildNode> list = new CloneableList<ChildNode>();
		list.add(left);
		list.add(right);
		return list;
	}

	@Override
	public ChildNode withOperands(CloneableList<ChildNode> operands)
	{
		return new LogicalNode(operands.get(0), and, operands.get(1));
	}

	@Override
	public String toSql()
	{
		// Writes left, the operator with a space on each side, then right, each side passed
		// through SqlWriter.wrap.
		return SqlWriter.wrap(left) + (and ? " AND " : " OR ") + SqlWriter.wrap(right);
	}
}
