/*
 * Holds NOT over one condition, exposing that condition as its sole operand so NodeRewriter can
 * rebuild it.
 */
package TelveTra;

/**
 * NOT applied to a condition.
 */
public class NotNode extends RefNode
{
	private final ChildNode operand;

	public NotNode(ChildNode operand)
	{
		this.operand = operand;
	}

	public ChildNode operand()
	{
		return operand;
	}

	@Override
	public CloneableList<ChildNode> getOperands()
	{
		// A fresh list each call, so a caller changing it leaves this node untouched.
		CloneableList<ChildNode> list = new CloneableList<ChildNode>();
		list.add(operand);
		return list;
	}

	@Override
	public ChildNode withOperands(CloneableList<ChildNode> operands)
	{
		// Reads only the first element; NodeRewriter passes one rewritten operand per original, so
		// a one-element list.
		return new NotNode(operands.get(0));
	}

	@Override
	public String toSql()
	{
		return "NOT " + SqlWriter.wrap(operand);
	}
}
