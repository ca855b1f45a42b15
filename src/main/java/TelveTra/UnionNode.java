package TelveTra;

/**
 * A set operation of two query bodies: UNION [ALL], INTERSECT or EXCEPT. Its columns are those
 * of the left body.
 */
public class UnionNode extends RowFilter implements UnionBody
{
	private final RowFilter left;
	private final String operator;
	private final RowFilter right;

	public UnionNode(RowFilter left, String operator, RowFilter right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	@Override
	public RowFilter getLeft()
	{
		return left;
	}

	@Override
	public RowFilter getRight()
	{
		return right;
	}

	public RowFilter left()
	{
		return getLeft();
	}

	public RowFilter right()
	{
		return getRight();
	}

	@Override
	public String getOperator()
	{
		return operator;
	}

	/** True for UNION ALL, which keeps duplicate rows. */
	public boolean isAll()
	{
		// The test is case-sensitive: an operator written "union all" counts as not ALL and so as
		// distinct.
		return operator.endsWith("ALL");
	}

	@Override
	public CloneableList<LeafNode> getSelectItems()
	{
		// Columns and tables are those of the left body only.
		return left.getSelectItems();
	}

	@Override
	public CloneableList<ScopeNode> getTables()
	{
		return left.getTables();
	}

	@Override
	public RefNode getWhere()
	{
		// A set operation has no WHERE, GROUP BY or HAVING of its own.
		return null;
	}

	@Override
	public CloneableList<ChildNode> getGroupBy()
	{
		return new CloneableList<ChildNode>();
	}

	@Override
	public RefNode getHaving()
	{
		return null;
	}

	/** A set operation other than UNION ALL drops duplicate rows. */
	@Override
	public boolean isDistinct()
	{
		return !isAll();
	}

	@Override
	public void accept(TreeNodeVisitor visitor) throws ProcessingException
	{
		// Left, then right, then the union itself: both bodies are visited before their parent.
		left.accept(visitor);
		right.accept(visitor);
		visitor.visitNode(this);
	}

	@Override
	public String toSql()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(SqlWriter.wrapBody(left)).append(' ').append(operator).append(' ').append(SqlWriter.wrapBody(right));
		writeTail(sb);
		return sb.toString();
	}
}
