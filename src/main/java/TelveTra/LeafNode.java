package TelveTra;

/**
 * An expression that can stand as an item of a select list or a value list: it may carry an
 * alias, and knows where in the SQL text it began.
 */
public abstract class LeafNode extends ChildNode implements Marker2
{
	protected String alias;
	protected int location = -1;
	protected int flags;
	private ColumnMeta meta;

	public String getAlias()
	{
		return alias;
	}

	public boolean hasAlias()
	{
		// An empty alias counts as none, so getIdentifier and toItemSql then use the plain text.
		return alias != null && alias.length() > 0;
	}

	/** The name of the item: a column name, a function name, or the SQL text of the expression. */
	public String getName()
	{
		// getName, name and getText all fall back to toSql unless a subclass overrides them.
		return toSql();
	}

	public String name()
	{
		return getName();
	}

	/** The name the item goes by in a result: its alias when it has one, else its name. */
	public String getIdentifier()
	{
		return hasAlias() ? alias : getName();
	}

	/** The SQL text of the item, without its alias. */
	public String getText()
	{
		return toSql();
	}

	/** Offset of the item in the SQL text, or -1 for a node built in code. */
	public int getLocation()
	{
		return location;
	}

	public int getFlags()
	{
		return flags;
	}

	/** The table the item is qualified with, or null. */
	public ScopeNode getScope()
	{
		return null;
	}

	/** The object the item stands for (the expression of an expression item, the named value of a parameter). */
	public Object getExpression()
	{
		return this;
	}

	public boolean isParameter()
	{
		return false;
	}

	/** The node this item reduces to for evaluation; a plain item is itself. */
	public ChildNode resolve()
	{
		return this;
	}

	/** A copy of this item carrying the given alias (null drops it). */
	public LeafNode withAlias(String newAlias)
	{
		// This item keeps its alias; only the copy gets newAlias.
		LeafNode copy = (LeafNode) clone();
		copy.alias = newAlias;
		return copy;
	}

	/** The SQL of the item with its alias, as written in a select list. */
	public String toItemSql()
	{
		// Example: text 'a + 1' with alias x gives 'a + 1 AS ' followed by x as SqlWriter quotes
		// it.
		return hasAlias() ? toSql() + " AS " + SqlWriter.quoteIdentifier(alias) : toSql();
	}

	/** What a result set found for this item's column (its metadata and label); null before. */
	public ColumnMeta getMeta()
	{
		return meta;
	}

	public void setMeta(ColumnMeta meta)
	{
		this.meta = meta;
	}

	/** The column the item names, as a cursor binds it to the fields of a row. */
	public ItemColumn getColumnSpec()
	{
		// A new ItemColumn is made on every call.
		return new ItemColumn(this);
	}
}
