/*
 * Holds one LiteralValue as a select or value item, literal and constant.
 */
package TelveTra;

/**
 * A literal constant in SQL text.
 */
public class LiteralNode extends LeafNode implements ConstantColumn
{
	private final LiteralValue value;

	public LiteralNode(LiteralValue value)
	{
		this.value = value;
	}

	public LiteralNode(int type, Object rawValue)
	{
		this(new LiteralValue(type, rawValue));
	}

	@Override
	public boolean isLiteral()
	{
		return true;
	}

	@Override
	public LiteralValue getValue()
	{
		return value;
	}

	@Override
	public boolean isConstant()
	{
		return true;
	}

	/**
	 * The value's SQL literal without alias, so a string comes back quoted with its single quotes
	 * doubled.
	 */
	@Override
	public String toSql()
	{
		return value.toSql();
	}
}
