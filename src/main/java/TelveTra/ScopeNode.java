package TelveTra;

/**
 * A table reference of FROM: [catalog.][schema.]table or a derived table '(SELECT ...)', its
 * alias, and how it is joined to the reference before it (its parent).
 */
public class ScopeNode
{
	private final String catalog;
	private final String schema;
	private final String table;
	private String alias;
	private JoinType joinType;
	private ChildNode joinCondition;
	private final RowFilter query;
	private final String indexHint;
	private final int location;
	private final String options;
	private ScopeNode parent;

	public ScopeNode(String table)
	{
		this(null, null, table);
	}

	public ScopeNode(String catalog, String schema, String table)
	{
		// Location -1 and null for every other part: a plain table, no alias, not joined.
		this(catalog, schema, table, null, null, null, null, null, -1, null);
	}

	/** The reference 'end' joined to the reference 'start': a copy of end whose parent is start. */
	public ScopeNode(ScopeNode start, ScopeNode end)
	{
		// The copy shares end's condition and filter objects; only the parent differs.
		this(end.catalog, end.schema, end.table, end.alias, end.joinType, end.joinCondition, end.query, end.indexHint, end.location, end.options);
		this.parent = start;
	}

	public ScopeNode(String catalog, String schema, String table, String alias, JoinType joinType, ChildNode joinCondition, RowFilter query, String indexHint, int location, String options)
	{
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.alias = alias;
		this.joinType = joinType;
		this.joinCondition = joinCondition;
		this.query = query;
		this.indexHint = indexHint;
		this.location = location;
		this.options = options;
	}

	public String getCatalog()
	{
		return catalog;
	}

	public String getCatalogName()
	{
		return getCatalog();
	}

	public String getSchema()
	{
		return schema;
	}

	public String getSchemaName()
	{
		return getSchema();
	}

	public String getTable()
	{
		return table;
	}

	public String getTableName()
	{
		return getTable();
	}

	public String getName()
	{
		return getTable();
	}

	public String name()
	{
		return getTable();
	}

	public boolean hasTable()
	{
		// A derived table is never a table here, even when it has a name.
		return table != null && table.length() > 0 && query == null;
	}

	public String getAlias()
	{
		return alias;
	}

	void setAlias(String alias)
	{
		this.alias = alias;
	}

	/** The name columns are qualified with: the alias, else the table name. */
	/**
	 * The table of an enclosing query that this one stands for, in a correlated subquery; the
	 * parser makes every FROM item a table of its own query, so there is none.
	 */
	public TableReference getReference()
	{
		return null;
	}

	public String getReferenceName()
	{
		// An alias, even an empty one, wins over the table name.
		return alias != null ? alias : table;
	}

	/** The name the query knows the table by: its reference name. */
	public String getLogicalName()
	{
		return getReferenceName();
	}

	/** The dotted, quoted name: [catalog].[schema].[table] for the parts that are given. */
	public String getFullName()
	{
		// A catalog without a schema still gets an empty middle part, e.g. catalog..table, so the
		// table stays third.
		StringBuilder sb = new StringBuilder();
		if (catalog != null)
			sb.append(SqlWriter.quoteIdentifier(catalog)).append('.');
		if (schema != null)
			sb.append(SqlWriter.quoteIdentifier(schema)).append('.');
		else if (catalog != null)
			sb.append('.');
		return sb.append(SqlWriter.quoteIdentifier(table)).toString();
	}

	/** Null for the first reference of FROM, else how it is joined. */
	public JoinType getJoinType()
	{
		return joinType;
	}

	public ChildNode getJoinCondition()
	{
		return joinCondition;
	}

	/**
	 * Sets the parent and join after construction; the join parts are not final for this.
	 */
	void setJoin(ScopeNode parent, JoinType joinType, ChildNode joinCondition)
	{
		this.parent = parent;
		this.joinType = joinType;
		this.joinCondition = joinCondition;
	}

	public String getIndexHint()
	{
		return indexHint;
	}

	public int getLocation()
	{
		return location;
	}

	public String getOptions()
	{
		return options;
	}

	/** The select of a derived table. */
	public RowFilter getFilter()
	{
		return query;
	}

	public boolean hasFilter()
	{
		return query != null;
	}

	public boolean isDerived()
	{
		return hasFilter();
	}

	/** The select of a derived table as a statement. */
	public Statement2 getNested()
	{
		// A new Statement2 on each call, wrapping the same select.
		return query == null ? null : new Statement2(query);
	}

	public boolean hasNested()
	{
		return hasFilter();
	}

	/** The reference this one is joined to. */
	public ScopeNode getParent()
	{
		return parent;
	}

	public boolean hasParent()
	{
		return parent != null;
	}

	/** True for the one-row DUAL table that a select without FROM reads. */
	public boolean isDual()
	{
		// A derived table is never DUAL, whatever its name.
		return query == null && TreeWalker.isNoTable(table);
	}

	public String getDualName()
	{
		// A null table name reads as DUAL; any other reference gives null.
		return isDual() ? (table == null ? "DUAL" : table) : null;
	}

	/** True when the reference yields fixed rows: the DUAL table, or a derived select of constants only. */
	public boolean isConstant()
	{
		// Only FROM and WHERE of a derived select are looked at; an empty FROM with no WHERE
		// counts as constant.
		if (query == null)
			return isDual();
		return query.getTables().isEmpty() && query.getWhere() == null;
	}

	/** True for a derived table whose select refers to a table outside it. */
	public boolean isCorrelated()
	{
		return query != null && TreeWalker.hasOuterReference(query);
	}

	@Override
	public String toString()
	{
		return SqlWriter.formatScope(this);
	}
}
