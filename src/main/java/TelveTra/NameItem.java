package TelveTra;

/**
 * A column name, optionally qualified with a table (or its alias).
 */
public class NameItem extends LeafNode
{
	private final ScopeNode qualifier;
	private final String name;
	/**
	 * 0 means unknown; only the constructors that take it set another value.
	 */
	private final int dataType;

	public NameItem(String name)
	{
		this(null, name, 0);
	}

	/** A column name with a label. */
	public NameItem(String name, String alias)
	{
		this(null, name, 0);
		// The inherited alias is set after the chaining call, because this(...) must come first.
		this.alias = alias;
	}

	public NameItem(ScopeNode qualifier, String name, int dataType)
	{
		this.qualifier = qualifier;
		this.name = name;
		this.dataType = dataType;
	}

	NameItem(ScopeNode qualifier, String name, String alias, int location)
	{
		this(qualifier, name, 0);
		this.alias = alias;
		this.location = location;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public ScopeNode getQualifier()
	{
		return qualifier;
	}

	@Override
	public ScopeNode getScope()
	{
		return qualifier;
	}

	/** The table the column is qualified with, or null for a bare name. */
	public ScopeNode column()
	{
		return getScope();
	}

	/** A java.sql.Types code when known, else 0. */
	public int getDataType()
	{
		return dataType;
	}

	@Override
	public boolean isConstant()
	{
		// A column reference, so its value depends on the row.
		return false;
	}

	@Override
	public String toSql()
	{
		String column = SqlWriter.quoteIdentifier(name);
		if (qualifier == null)
			return column;
		// The qualifier is written by its reference name, so an aliased table gives alias.column.
		return SqlWriter.quoteIdentifier(qualifier.getReferenceName()) + "." + column;
	}
}
