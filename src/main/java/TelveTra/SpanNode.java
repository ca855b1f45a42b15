package TelveTra;

/**
 * A span of FROM from one table reference to the one joined to it.
 */
public class SpanNode
{
	/**
	 * Both ends are fixed when the span is built.
	 */
	private final ScopeNode start;
	private final ScopeNode end;

	public SpanNode(ScopeNode start, ScopeNode end)
	{
		this.start = start;
		this.end = end;
	}

	public ScopeNode getStart()
	{
		return start;
	}

	public ScopeNode getEnd()
	{
		return end;
	}
}
