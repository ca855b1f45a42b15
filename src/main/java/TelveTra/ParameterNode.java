package TelveTra;

/**
 * A parameter placeholder: '?' (numbered in order of appearance from 1) or a named '@p' / ':p'.
 */
public class ParameterNode extends LeafNode
{
	/**
	 * The marker as written, which toSql prints back unchanged.
	 */
	private final String name;
	/**
	 * 1-based: the first parameter of a statement has index 1.
	 */
	private final int index;

	public ParameterNode(String name, int index, int location)
	{
		this.name = name;
		this.index = index;
		this.location = location;
	}

	@Override
	public String getName()
	{
		return name;
	}

	/** The 1-based position among the statement's parameters. */
	public int getIndex()
	{
		return index;
	}

	@Override
	public boolean isParameter()
	{
		return true;
	}

	@Override
	public boolean isConstant()
	{
		// Not a constant: its value is known only once it is bound.
		return false;
	}

	/** The parameter as a named value to be bound. */
	@Override
	public Object getExpression()
	{
		return new RangeValue(name);
	}

	@Override
	public String toSql()
	{
		return name;
	}
}
