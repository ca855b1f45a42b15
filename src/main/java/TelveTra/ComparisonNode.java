package TelveTra;

/**
 * A comparison of a left operand with a right one: 'a = b', 'a LIKE b', 'a IN (list)',
 * 'a BETWEEN x AND y' (right is a two-value list), 'a IS NULL' (no right operand).
 */
public class ComparisonNode extends RefNode
{
	private final ChildNode left;
	private final Operator operator;
	private final ChildNode right;

	public ComparisonNode(ChildNode left, Operator operator, ChildNode right)
	{
		this.left = left;
		this.operator = operator;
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

	public Operator operator()
	{
		return operator;
	}

	/** The name the left operand goes by when it is an item, else null. */
	public String alias()
	{
		return left instanceof LeafNode ? ((LeafNode) left).getIdentifier() : null;
	}

	@Override
	public CloneableList<ChildNode> getOperands()
	{
		CloneableList<ChildNode> list = new CloneableList<ChildNode>();
		list.add(left);
		// Operands come left first, then right only when present; withOperands relies on this
		// order.
		if (right != null)
			list.add(right);
		return list;
	}

	@Override
	public ChildNode withOperands(CloneableList<ChildNode> operands)
	{
		// The list must follow getOperands: left at 0, and right at 1 where this node has one.
		return new ComparisonNode(operands.get(0), operator, right == null ? null : operands.get(1));
	}

	@Override
	public String toSql()
	{
		if (right == null)
			return SqlWriter.wrap(left) + " " + operator.toSql();
		if (operator == Operator.BETWEEN || operator == Operator.NOT_BETWEEN) {
			// BETWEEN needs a ValueList of exactly two bounds, low then high.
			ChildNode[] bounds = ((ValueList) right).getValues();
			return SqlWriter.wrap(left) + " " + operator.toSql() + " " + SqlWriter.wrap(bounds[0]) + " AND " + SqlWriter.wrap(bounds[1]);
		}
		return SqlWriter.wrap(left) + " " + operator.toSql() + " " + SqlWriter.wrap(right);
	}
}
