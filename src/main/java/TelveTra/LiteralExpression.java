package TelveTra;

import java.sql.Types;

/**
 * A literal of the SQL text as a function argument: its value, and the type its kind gives
 * (text VARCHAR, whole numbers BIGINT, other numbers DECIMAL, booleans BIT, NULL unknown).
 */
class LiteralExpression extends AbstractRequestHandler
{
	private final LiteralValue literal;
	private ResultValue result;

	LiteralExpression(LiteralValue literal)
	{
		this.literal = literal;
	}

	@Override
	public Object handle(EvalContext context, PlanNode row)
	{
		return literal.isNull() ? null : literal.getRawValue();
	}

	@Override
	public ResultValue prepare(EvalContext context)
	{
		// Computed once and cached: later calls return the first result even with another context.
		if (result == null)
		{
			// A NULL literal gets -99; INTEGER maps to BIGINT, BOOLEAN to BIT, and every other
			// kind to DECIMAL.
			int type = literal.isNull() ? -99 : literal.getType() == LiteralValue.STRING ? Types.VARCHAR
				: literal.getType() == LiteralValue.INTEGER ? Types.BIGINT : literal.getType() == LiteralValue.BOOLEAN ? Types.BIT : Types.DECIMAL;
			// Only strings give a length, e.g. 'abc' gives 3; it is passed to resolve twice.
			Integer length = literal.getType() == LiteralValue.STRING && !literal.isNull() ? literal.getText().length() : null;
			int[] sizes = TypeDefaults.resolve(context.getMetadata(), type, length, null, length, true);
			result = new ResultValue(type, sizes[0], sizes[1], sizes[2]);
		}
		return result;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}
}
