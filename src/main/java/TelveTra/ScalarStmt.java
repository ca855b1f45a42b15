package TelveTra;

/**
 * The statement a query handler runs: the parsed statement, with its SELECT's parts at hand.
 */
public class ScalarStmt implements Statement
{
	private final Statement2 statement;

	private final FromClause from;

	public ScalarStmt(Statement2 statement)
	{
		this.statement = statement;
		// Built once here and null for a statement without a SELECT.
		this.from = statement.getSelectQuery() == null ? null : new FromClause(statement.getSelectQuery().getTables());
	}

	public Statement2 getStatement()
	{
		return statement;
	}

	public String getSql()
	{
		return statement.getText();
	}

	/** The name of the table the statement reads or changes, null where it names none. */
	public String getName()
	{
		return statement.getTable() == null ? null : statement.getTable().getName();
	}

	/** The SELECT of the statement, or null for another kind of statement. */
	public RowFilter getSelect()
	{
		return statement.getSelectQuery();
	}

	/** The SELECT with its WHERE, LIMIT and tables; null for a UNION or another statement. */
	public ContainerNode getFilter()
	{
		return getSelect() instanceof ContainerNode ? (ContainerNode) getSelect() : null;
	}

	/** The FROM clause; the same object for as long as the statement is not replaced. */
	public FromClause getFrom()
	{
		return from;
	}

	public CloneableList<ChildNode> getGroupBy()
	{
		// An empty GROUP BY is given as null, so callers test for null, not for emptiness.
		return getSelect() == null || getSelect().getGroupBy().isEmpty() ? null : getSelect().getGroupBy();
	}

	public RefNode getHaving()
	{
		return getSelect() == null ? null : getSelect().getHaving();
	}

	public CloneableList<OrderItem> getOrderBy()
	{
		// An empty ORDER BY is given as null, as in getGroupBy.
		return getSelect() == null || getSelect().getOrderBy().isEmpty() ? null : getSelect().getOrderBy();
	}

	/** The aggregate calls of the select list, or null where there are none. */
	public CloneableList<FunctionDef> getAggregates()
	{
		CloneableList<FunctionDef> found = new CloneableList<FunctionDef>();
		if (getSelect() != null)
		{
			// Only top-level select items are searched; an aggregate nested inside another
			// expression is not listed.
			for (LeafNode item : getSelect().getSelectItems())
			{
				if (item instanceof FunctionDef && ((FunctionDef) item).isAggregate())
				{
					found.add((FunctionDef) item);
				}
			}
		}
		// Null rather than an empty list, as in getGroupBy.
		return found.isEmpty() ? null : found;
	}

	/** Window functions (OVER) are not part of the grammar, so a statement has none. */
	public Object getWindow()
	{
		return null;
	}

	/** Two statements are equal when their trees write the same SQL. */
	@Override
	public boolean equals(Object other)
	{
		// Compares the SQL text of both trees, not the objects. Each call writes both trees out as
		// SQL.
		return other instanceof ScalarStmt && ((ScalarStmt) other).statement.getNode().toSql().equals(statement.getNode().toSql());
	}

	@Override
	public int hashCode()
	{
		// Uses the same SQL text as equals, so equal statements hash alike.
		return statement.getNode().toSql().hashCode();
	}
}
