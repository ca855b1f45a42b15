package TelveTra;

/**
 * An operator applied to one or two operands: arithmetic (+ - * / %), string concatenation (||)
 * or a unary minus (left is null).
 */
public class ExpressionNode extends ChildNode
{
	private final ChildNode left;
	private final String operator;
	private final ChildNode right;

	public ExpressionNode(ChildNode left, String operator, ChildNode right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public ChildNode getLeft()
	{
		return left;
	}

	public String getOperator()
	{
		return operator;
	}

	public ChildNode getRight()
	{
		return right;
	}

	@Override
	public CloneableList<ChildNode> getOperands()
	{
		// A unary node lists only its right side, so withOperands must read one operand for it and
		// two, left then right, otherwise.
		CloneableList<ChildNode> list = new CloneableList<ChildNode>();
		if (left != null)
			list.add(left);
		list.add(right);
		return list;
	}

	@Override
	public ChildNode withOperands(CloneableList<ChildNode> operands)
	{
		// Mirrors getOperands: with no left side, operand 0 is the right side.
		if (left == null)
			return new ExpressionNode(null, operator, operands.get(0));
		return new ExpressionNode(operands.get(0), operator, operands.get(1));
	}

	@Override
	public String toSql()
	{
		// The unary form has no space between operator and operand.
		if (left == null)
			return operator + SqlWriter.wrap(right);
		return SqlWriter.wrap(left) + " " + operator + " " + SqlWriter.wrap(right);
	}
}
