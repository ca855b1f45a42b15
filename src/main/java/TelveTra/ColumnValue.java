package TelveTra;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A value an INSERT gives a column, named by that column: its literal value (a constant
 * expression computed, NULL where the INSERT gives none), or the parameter it is bound from.
 */
class ColumnValue extends LeafNode
{
	private final String column;

	private final LeafNode value;

	/** A value of the column; a null value is NULL. */
	ColumnValue(String column, LeafNode value)
	{
		this.column = column;
		this.value = value;
	}

	@Override
	public String getName()
	{
		return column;
	}

	@Override
	public boolean isParameter()
	{
		// A missing value is NULL, never a parameter.
		return value != null && value.isParameter();
	}

	@Override
	public Object getExpression()
	{
		// With no value, the node stands for itself.
		return value == null ? this : value.getExpression();
	}

	@Override
	public boolean isLiteral()
	{
		// Always true, even when the value is a parameter or an expression.
		return true;
	}

	/** The value as a literal; an expression (such as -1 or 'a' || 'b') is computed first. */
	@Override
	public LiteralValue getValue()
	{
		if (value == null)
		{
			return new LiteralValue(LiteralValue.NULL, null);
		}
		// A value that already is a literal is used as it is, without evaluation.
		if (value.getValue() != null)
		{
			return value.getValue();
		}
		Object computed;
		try
		{
			computed = new EvalContext().evaluate(value);
		}
		catch (Exception e)
		{
			// getValue declares no exceptions, so evaluation errors travel unchecked.
			throw new RuntimeWrapperException(e);
		}
		if (computed == null)
		{
			return new LiteralValue(LiteralValue.NULL, null);
		}
		if (computed instanceof Boolean)
		{
			return new LiteralValue(LiteralValue.BOOLEAN, computed);
		}
		// Whole-number results of any width become INTEGER.
		if (computed instanceof Integer || computed instanceof Long || computed instanceof Short || computed instanceof Byte || computed instanceof BigInteger)
		{
			return new LiteralValue(LiteralValue.INTEGER, computed);
		}
		if (computed instanceof Number)
		{
			// Other numbers go through their text, so a Double 0.1 becomes exactly 0.1 rather than
			// its binary expansion.
			return new LiteralValue(LiteralValue.DECIMAL, computed instanceof BigDecimal ? computed : new BigDecimal(computed.toString()));
		}
		// Anything else is kept as its text.
		return new LiteralValue(LiteralValue.STRING, computed.toString());
	}

	@Override
	public ChildNode resolve()
	{
		return value == null ? this : value.resolve();
	}

	@Override
	public String toSql()
	{
		return value == null ? "NULL" : value.toSql();
	}
}
