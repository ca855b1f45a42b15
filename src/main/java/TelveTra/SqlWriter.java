package TelveTra;

/**
 * Writes parsed statements and their parts back as SQL text. Identifiers that are not plain
 * words, or that are keywords, are quoted in brackets.
 */
public class SqlWriter
{
	private final StringBuilder text = new StringBuilder();

	protected SqlWriter()
	{
	}

	public static SqlWriter create()
	{
		return new SqlWriter();
	}

	/** Appends the SQL of the statement. */
	public SqlWriter write(TreeNode statement)
	{
		// Statements are appended with nothing between them.
		text.append(statement.toSql());
		return this;
	}

	public String toSql()
	{
		return text.toString();
	}

	@Override
	public String toString()
	{
		return toSql();
	}

	/** The quoted, dotted name of a table. */
	public String formatTable(ScopeNode table)
	{
		// The table's own full name; SqlServerWriter overrides this to quote and qualify.
		return table.getFullName();
	}

	/** A table reference as written in FROM: its name or derived select, and its alias. */
	public static String formatScope(ScopeNode scope)
	{
		// A table with a filter is a derived select, written in parentheses; any other table is
		// written by its name.
		String source = scope.getFilter() != null ? "(" + scope.getFilter().toSql() + ")" : scope.getFullName();
		return scope.getAlias() == null ? source : source + " AS " + quoteIdentifier(scope.getAlias());
	}

	/** The identifier as is when it is a plain word and no keyword, else in brackets. */
	public static String quoteIdentifier(String name)
	{
		// A null name writes as nothing.
		if (name == null)
			return "";
		// A letter, _, # or @ first, then digits and $ too: "my col" and the reserved "Order" get
		// brackets.
		if (name.matches("[A-Za-z_#@][A-Za-z0-9_#@$]*") && !SqlTokenizer.isReserved(name))
			return name;
		// A ']' inside is doubled: a]b becomes [a]]b].
		return "[" + name.replace("]", "]]") + "]";
	}

	/** The expression, in parentheses when it is made of operators. */
	public static String wrap(ChildNode node)
	{
		if (node instanceof ExpressionNode || node instanceof LogicalNode || node instanceof NotNode
			|| (node instanceof ComparisonNode && !(node instanceof SpanSource)))
			return "(" + node.toSql() + ")";
		return node.toSql();
	}

	/** A body as the operand of a set operation: a set operation or a body with ORDER BY/LIMIT in parentheses. */
	public static String wrapBody(RowFilter body)
	{
		// The parentheses keep an operand's ORDER BY, LIMIT or OFFSET, or a nested set operation,
		// from applying to the whole set operation.
		if (body instanceof UnionNode || !body.getOrderBy().isEmpty() || body.getLimit() != null || body.getOffset() != null)
			return "(" + body.toSql() + ")";
		return body.toSql();
	}
}
