package TelveTra;

/**
 * The row range of a query as SQL:2008 writes it: OFFSET lower ROWS FETCH NEXT upper ROWS ONLY.
 * The lower bound is the count of rows skipped, or with inclusive the number of the first row
 * returned (from 1); the upper bound is the count of rows returned, PERCENT of them with percent,
 * and WITH TIES keeps the rows that tie with the last one in the order.
 */
public class FilterBuilder
{
	private final ChildNode lower;
	private final boolean inclusive;
	private ChildNode upper;
	private boolean percent;
	private boolean withTies;

	public FilterBuilder(ChildNode lower, boolean inclusive)
	{
		this.lower = lower;
		this.inclusive = inclusive;
	}

	public FilterBuilder(RangeValue lower, boolean inclusive)
	{
		this(BinaryExpression.literal(lower), inclusive);
	}

	/** Sets the upper bound: the count of rows returned. */
	public void addCondition(ChildNode upper, boolean percent, boolean withTies)
	{
		// A later call replaces all three values.
		this.upper = upper;
		this.percent = percent;
		this.withTies = withTies;
	}

	/** The count of rows skipped. */
	public ChildNode getLower()
	{
		if (!inclusive || lower == null)
			return lower;
		// Example: with inclusive, first row 11 gives OFFSET 11 - 1 ROWS, so 10 rows are skipped.
		// The subtraction is left to the SQL.
		return new ExpressionNode(lower, "-", new LiteralNode(LiteralValue.INTEGER, 1));
	}

	public ChildNode getUpper()
	{
		return upper;
	}

	public String toSql()
	{
		StringBuilder sb = new StringBuilder();
		ChildNode skipped = getLower();
		if (skipped != null)
			sb.append("OFFSET ").append(SqlWriter.wrap(skipped)).append(" ROWS");
		if (upper != null)
		{
			// The space is written only after an OFFSET clause. With neither bound set, the result
			// is "".
			sb.append(sb.length() > 0 ? " " : "").append("FETCH NEXT ").append(SqlWriter.wrap(upper));
			// Example: "FETCH NEXT 5 PERCENT ROWS WITH TIES".
			sb.append(percent ? " PERCENT" : "").append(" ROWS ").append(withTies ? "WITH TIES" : "ONLY");
		}
		return sb.toString();
	}
}
