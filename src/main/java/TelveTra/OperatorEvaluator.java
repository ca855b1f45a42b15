package TelveTra;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Applies a value operator to two values as SQL does: a NULL operand gives NULL; numbers of any
 * kind combine in the widest kind of the two (whole numbers, then BigDecimal, then double), and
 * whole numbers divide as whole numbers; text that reads as a number counts as one; + joins text
 * that is not a number and adds days to a date; || joins the text of both.
 */
public final class OperatorEvaluator
{
	private static final ValueEncoder CONVERTER = new ValueEncoder();

	private OperatorEvaluator()
	{
	}

	public static Value evaluate(ExprOperator op, Value left, Value right) throws ProcessingException
	{
		// A NULL on either side wins before any type check, so NULL || 'x' is NULL, not 'x'.
		if (left.getType() == ValueType.NULL || right.getType() == ValueType.NULL)
			return new Value(ValueType.NULL, null);
		Object a = left.getValue();
		Object b = right.getValue();
		// || is checked before the numeric paths, so two numbers are joined as text rather than
		// added.
		if (op == ExprOperator.CONCAT)
			return new Value(ValueType.STRING, CONVERTER.toText(a, "") + CONVERTER.toText(b, ""));
		// Only a date on the left takes days, and the number may be text: date - '2' moves two
		// days back.
		if (a instanceof DateValue && (op == ExprOperator.PLUS || op == ExprOperator.MINUS) && number(b) != null)
		{
			DateValue date = CONVERTER.toDate(a, null);
			long days = number(b).longValue();
			return Value.of(date.addDays((int) (op == ExprOperator.PLUS ? days : -days)));
		}
		Number x = number(a);
		Number y = number(b);
		if (x == null || y == null)
		{
			// Only + falls back to joining, and only when a side is a String that reads as no
			// number: 'a' + 1 joins, 'a' - 1 is an error.
			if (op == ExprOperator.PLUS && (a instanceof String || b instanceof String))
				return new Value(ValueType.STRING, CONVERTER.toText(a, "") + CONVERTER.toText(b, ""));
			throw ErrorMessages2.create("Formula", "Invalid expression: {0} {1} {2}.", a, op, b);
		}
		return Value.of(arithmetic(op, x, y));
	}

	/** The value as a number: numbers as they are, text that reads as one, else null. */
	private static Number number(Object v)
	{
		if (v instanceof Number)
			return (Number) v;
		if (v instanceof String)
		{
			String s = ((String) v).trim();
			BigDecimal d = CONVERTER.toDecimal(s, null);
			if (d == null)
				return null;
			// Text with no point or exponent stays whole, so '7' / '2' divides as whole numbers to
			// 3; past the long range it stays a BigDecimal.
			if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0)
			{
				try
				{
					return d.longValueExact();
				}
				catch (ArithmeticException tooLarge)
				{
					return d;
				}
			}
			return d;
		}
		return null;
	}

	private static boolean whole(Number n)
	{
		return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
	}

	private static Number arithmetic(ExprOperator op, Number x, Number y) throws ProcessingException
	{
		// The exact methods catch overflow, and the sum is redone in BigDecimal: Long.MAX_VALUE +
		// 1 gives 9223372036854775808 rather than wrapping.
		if (whole(x) && whole(y))
		{
			long a = x.longValue();
			long b = y.longValue();
			long r;
			try
			{
				switch (op)
				{
				case PLUS:
					r = Math.addExact(a, b);
					break;
				case MINUS:
					r = Math.subtractExact(a, b);
					break;
				case MULTIPLY:
					r = Math.multiplyExact(a, b);
					break;
				case DIVIDE:
					// Zero divisors fail with the same message in every branch: whole, floating
					// and decimal.
					if (b == 0)
						throw divideByZero();
					r = a / b;
					break;
				case MODULUS:
					if (b == 0)
						throw divideByZero();
					r = a % b;
					break;
				default:
					r = a & b;
					break;
				}
			}
			catch (ArithmeticException overflow)
			{
				// The retry lands in the BigDecimal branch below, since neither operand is whole
				// or floating any more.
				return arithmetic(op, BigDecimal.valueOf(a), BigDecimal.valueOf(b));
			}
			// The result stays an Integer only when both inputs were Integer and it fits: Integer
			// 2 * Integer 3 gives Integer 6, Long 2 * Integer 3 gives Long 6.
			boolean ints = x instanceof Integer && y instanceof Integer;
			return ints && r == (int) r ? (Number) Integer.valueOf((int) r) : (Number) Long.valueOf(r);
		}
		// Reaching here means one side is a decimal or floating value, which & does not take.
		if (op == ExprOperator.BitwiseAND)
			throw ErrorMessages2.create("Formula", "The & operator takes whole numbers: {0} & {1}.", x, y);
		// Any floating operand makes the result a double; the zero check keeps division from
		// giving Infinity or NaN.
		if (x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float)
		{
			double a = x.doubleValue();
			double b = y.doubleValue();
			if (b == 0 && (op == ExprOperator.DIVIDE || op == ExprOperator.MODULUS))
				throw divideByZero();
			switch (op)
			{
			case PLUS:
				return a + b;
			case MINUS:
				return a - b;
			case MULTIPLY:
				return a * b;
			case DIVIDE:
				return a / b;
			default:
				return a % b;
			}
		}
		// What is left involves a BigDecimal; division rounds to DECIMAL64, 16 digits, so 1 / 3.0
		// as decimals gives 0.3333333333333333.
		BigDecimal a = CONVERTER.toDecimal(x, null);
		BigDecimal b = CONVERTER.toDecimal(y, null);
		if (b.signum() == 0 && (op == ExprOperator.DIVIDE || op == ExprOperator.MODULUS))
			throw divideByZero();
		switch (op)
		{
		case PLUS:
			return a.add(b);
		case MINUS:
			return a.subtract(b);
		case MULTIPLY:
			return a.multiply(b);
		case DIVIDE:
			return a.divide(b, MathContext.DECIMAL64);
		default:
			return a.remainder(b);
		}
	}

	private static ProcessingException divideByZero()
	{
		return ErrorMessages2.create("Formula", "Divide by zero error encountered.");
	}
}
