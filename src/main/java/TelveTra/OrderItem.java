/*
 * Keeps one ORDER BY term unchanged after construction and renders it back as SQL text. The null
 * order is an int code from the three constants, and the collation may be null. toSql builds the
 * text from the expression's own SQL, and toString returns the same text.
 */
package TelveTra;

/**
 * An item of ORDER BY: the expression, its direction, where NULLs go and an optional collation.
 */
public class OrderItem
{
	/**
	 * Adds nothing to the SQL, so the database's own null placement applies.
	 */
	public static final int NULLS_DEFAULT = 0;
	public static final int NULLS_FIRST = 1;
	public static final int NULLS_LAST = 2;

	private final ChildNode expression;
	private final boolean descending;
	private final int nullOrder;
	private final String collation;

	public OrderItem(ChildNode expression, boolean descending, int nullOrder, String collation)
	{
		this.expression = expression;
		this.descending = descending;
		this.nullOrder = nullOrder;
		this.collation = collation;
	}

	public ChildNode getExpression()
	{
		return expression;
	}

	public boolean isDescending()
	{
		return descending;
	}

	/**
	 * True means descending, the same as isDescending.
	 */
	public boolean getDirection()
	{
		return isDescending();
	}

	/** One of NULLS_DEFAULT, NULLS_FIRST, NULLS_LAST. */
	public int getNullOrder()
	{
		return nullOrder;
	}

	public int getNullOrdering()
	{
		return getNullOrder();
	}

	public String getCollation()
	{
		return collation;
	}

	/**
	 * Clauses follow the order COLLATE, direction, nulls; e.g. expression "name", collation "C",
	 * descending, NULLS_LAST gives "name COLLATE C DESC NULLS LAST".
	 */
	public String toSql()
	{
		StringBuilder sb = new StringBuilder(expression.toSql());
		if (collation != null)
			sb.append(" COLLATE ").append(collation);
		if (descending)
			sb.append(" DESC");
		if (nullOrder == NULLS_FIRST)
			sb.append(" NULLS FIRST");
		else if (nullOrder == NULLS_LAST)
			sb.append(" NULLS LAST");
		return sb.toString();
	}

	@Override
	public String toString()
	{
		return toSql();
	}
}
