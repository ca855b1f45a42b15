package TelveTra;

/**
 * The '*' of a select list, optionally qualified ('t.*'): every column of the source.
 */
public class MarkerNode extends LeafNode
{
	private final ScopeNode qualifier;

	public MarkerNode(ScopeNode qualifier)
	{
		this.qualifier = qualifier;
	}

	@Override
	public String getName()
	{
		return "*";
	}

	@Override
	public ScopeNode getScope()
	{
		return qualifier;
	}

	@Override
	public boolean isConstant()
	{
		// Not constant, because the columns it stands for come from the source at run time.
		return false;
	}

	@Override
	public String toSql()
	{
		// An unqualified marker writes a bare '*'; otherwise the quoted reference name comes
		// before '.*'.
		return qualifier == null ? "*" : SqlWriter.quoteIdentifier(qualifier.getReferenceName()) + ".*";
	}
}
