package TelveTra;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * An aggregate (COUNT, SUM, AVG, MIN, MAX) and its accumulator over a group: {@link #create}
 * makes one for a call, {@link #add} takes the argument's value for each row of the group (nulls
 * are skipped; with DISTINCT, repeated values too; COUNT(*) counts every add), and
 * {@link #result} gives the aggregate (COUNT 0 and the others null for no values). An inline
 * aggregate is computed here; one that is not is left to the data source.
 */
class AggregateFunction extends BaseFunction
{
	private static final ValueEncoder CONVERTER = new ValueEncoder();

	private final boolean inline;
	private boolean distinct;
	private boolean star;
	private final Set<Object> seen = new HashSet<Object>();
	private long count;
	private Object total;
	private Object best;

	public AggregateFunction(String name, int category, boolean inline)
	{
		super(name, category, 1, 1);
		this.inline = inline;
	}

	/** A fresh accumulator for the aggregate call. */
	public static AggregateFunction create(FunctionDef call) throws ProcessingException
	{
		// Names are matched in any letter case.
		String name = call.getName().toUpperCase(Locale.ROOT);
		AggregateFunction f;
		switch (name)
		{
		case "COUNT":
			f = new AggregateFunction(name, Types.BIGINT, true);
			break;
		case "SUM":
		case "AVG":
		case "MAX":
			// SUM, AVG and MAX share one category, while COUNT reports BIGINT.
			f = new AggregateFunction(name, -99, true);
			break;
		case "MIN":
			f = new MinFunction(true);
			break;
		default:
			throw FunctionError.create("Formula", "The function '{0}' is not supported.", call.getName());
		}
		f.distinct = call.isDistinct();
		// No argument or a marker first argument counts as COUNT(*), which counts nulls as well.
		f.star = call.getArguments().isEmpty() || call.getArguments().get(0) instanceof MarkerNode;
		return f;
	}

	@Override
	public boolean isAggregate()
	{
		return true;
	}

	@Override
	public boolean isNative()
	{
		return !inline;
	}

	public void add(Object value) throws ProcessingException
	{
		if (value == null && !star)
			return;
		// DISTINCT compares numbers by value, so 2.5, 2.50 and 2.500 are counted once.
		if (distinct && !seen.add(value instanceof Number ? (Object) CONVERTER.toDecimal(value, BigDecimal.ZERO).stripTrailingZeros() : value))
			return;
		count++;
		switch (getName())
		{
		case "SUM":
		case "AVG":
			// Non-numeric values are converted to decimal, and one that doesn't convert fails the
			// whole aggregate.
			Object number = value instanceof Number ? value : CONVERTER.toDecimal(value, null);
			if (number == null)
				throw FunctionError.create("Formula", "Unable to cast [{0}] to number.", value);
			// The first value fixes the starting type, and later values are added through the PLUS
			// operator.
			total = total == null ? number : OperatorEvaluator.evaluate(ExprOperator.PLUS, Value.of(total), Value.of(number)).getValue();
			break;
		case "MIN":
			if (best == null || EvalContext.compare(value, best) < 0)
				best = value;
			break;
		case "MAX":
			if (best == null || EvalContext.compare(value, best) > 0)
				best = value;
			break;
		default:
			break;
		}
	}

	public Object result()
	{
		switch (getName())
		{
		case "COUNT":
			// Returned as a Long, and 0 when no value was added.
			return count;
		case "SUM":
			return total;
		case "AVG":
			if (count == 0)
				return null;
			if (total instanceof Double || total instanceof Float)
				return ((Number) total).doubleValue() / count;
			// Other totals divide as decimals to 16 significant digits: total 10 and count 4 give
			// 2.5.
			return CONVERTER.toDecimal(total, null).divide(BigDecimal.valueOf(count), MathContext.DECIMAL64);
		default:
			return best;
		}
	}

	/** The aggregate of the given values, as one group. */
	@Override
	public Object evaluate(ContextHolder context, Object[] values) throws Exception
	{
		// Uses a fresh accumulator, so this call's own running state is left untouched.
		AggregateFunction group = new AggregateFunction(getName(), getCategory(), inline);
		group.distinct = distinct;
		group.star = star;
		// A null array counts as no values: COUNT gives 0 and the others null.
		for (Object value : values == null ? new Object[0] : values)
			group.add(value);
		return group.result();
	}
}
