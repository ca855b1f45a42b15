package TelveTra;

/**
 * An operator of a value expression between a node and a value, as a provider's rewriter builds
 * it (INDEXOF(a, b) as LOCATE(b, a) - 1).
 */
public class BinaryExpression extends ExpressionNode
{
	public BinaryExpression(ExprOperator operator, ChildNode left, RangeValue right)
	{
		// The right side is always a literal, so the operator sits between an expression and a
		// constant.
		super(left, symbol(operator), literal(right));
	}

	static String symbol(ExprOperator operator)
	{
		switch (operator)
		{
			case CONCAT:
				return "||";
			case PLUS:
				return "+";
			case MINUS:
				return "-";
			case MULTIPLY:
				return "*";
			case DIVIDE:
				return "/";
			case MODULUS:
				return "%";
			// Any other operator is written as "&".
			default:
				return "&";
		}
	}

	/** The value as an SQL literal: numbers and booleans as they are, the rest as text. */
	static LiteralNode literal(RangeValue value)
	{
		if (value.getValue() == null)
			return new LiteralNode(LiteralValue.NULL, null);
		if (value.getType() == ValueType.NUMBER)
			return new LiteralNode(value.getValue().toString().matches("-?\\d+") ? LiteralValue.INTEGER : LiteralValue.DECIMAL, value.getValue());
		if (value.getType() == ValueType.BOOLEAN)
			return new LiteralNode(LiteralValue.BOOLEAN, Boolean.valueOf(value.getValue().toString()));
		return new LiteralNode(LiteralValue.STRING, value.getValue());
	}
}
