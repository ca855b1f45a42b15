package TelveTra;

/**
 * A join of FROM: the reference before it, the joined reference, the kind and the ON condition.
 */
public class JoinItem extends SpanNode
{
	public JoinItem(ScopeNode start, ScopeNode end)
	{
		super(start, end);
	}

	public JoinType kind()
	{
		// Both the kind and the condition are read from the joined (end) reference.
		return getEnd().getJoinType();
	}

	public ChildNode condition()
	{
		return getEnd().getJoinCondition();
	}
}
