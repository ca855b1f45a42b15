package TelveTra;

/**
 * Base of every expression node: values, names, functions, operators and conditions.
 */
public abstract class ChildNode implements Cloneable
{
	/** True for a literal value. */
	public boolean isLiteral()
	{
		return false;
	}

	/** The value of a literal; other nodes have none. */
	public LiteralValue getValue()
	{
		return null;
	}

	/** True when the node refers to no column, parameter or subquery, so its value is fixed. */
	public boolean isConstant()
	{
		// A node without operands counts as constant, so a leaf that refers to a column or
		// parameter must override this.
		for (ChildNode child : getOperands()) {
			if (!child.isConstant())
				return false;
		}
		return true;
	}

	/** The direct sub-expressions of this node, in order. */
	public CloneableList<ChildNode> getOperands()
	{
		// A new list on each call, so a caller may change it.
		return new CloneableList<ChildNode>();
	}

	/**
	 * Returns this node with its sub-expressions replaced by the given ones (same count and
	 * order as getOperands); nodes without operands return themselves.
	 */
	public ChildNode withOperands(CloneableList<ChildNode> operands)
	{
		// A node with operands must override this, or a rewrite of its operands is lost.
		return this;
	}

	/** Writes the expression as SQL text. */
	public abstract String toSql();

	@Override
	public String toString()
	{
		return toSql();
	}

	@Override
	public Object clone()
	{
		try {
			// Shallow: fields holding lists or nodes are shared with the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
