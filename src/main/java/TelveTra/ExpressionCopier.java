package TelveTra;

/**
 * Makes a deep copy of an expression, so the copy shares no node with its source.
 */
public final class ExpressionCopier
{
	private ChildNode source;

	public ExpressionCopier source(ChildNode source)
	{
		this.source = source;
		return this;
	}

	public ChildNode copy()
	{
		return copy(source);
	}

	private static ChildNode copy(ChildNode node)
	{
		if (node == null)
			return null;
		CloneableList<ChildNode> operands = node.getOperands();
		if (operands.isEmpty())
			return (ChildNode) node.clone();
		CloneableList<ChildNode> copies = new CloneableList<ChildNode>();
		for (ChildNode operand : operands)
			copies.add(copy(operand));
		ChildNode result = node.withOperands(copies);
		return result == node ? (ChildNode) node.clone() : result;
	}
}
