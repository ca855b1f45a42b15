package TelveTra;

/**
 * DROP TABLE [IF EXISTS] table (or another kind of object: VIEW, INDEX, ...).
 */
public class DropStatement extends TreeNode implements DropNode
{
	private final String objectType;
	/**
	 * This field is not final because setTarget can replace the table.
	 */
	private ScopeNode table;
	private final boolean ifExists;

	public DropStatement(String objectType, ScopeNode table, boolean ifExists)
	{
		this.objectType = objectType;
		this.table = table;
		this.ifExists = ifExists;
	}

	/** The kind of object dropped, upper case: TABLE, VIEW, ... */
	public String getObjectType()
	{
		return objectType;
	}

	@Override
	public ScopeNode getTable()
	{
		return table;
	}

	@Override
	public void setTarget(ScopeNode target)
	{
		this.table = target;
	}

	public boolean isIfExists()
	{
		return ifExists;
	}

	@Override
	public String toSql()
	{
		// For example "DROP TABLE IF EXISTS s.t"; the table must be set first, or this throws
		// NullPointerException.
		return "DROP " + objectType + (ifExists ? " IF EXISTS " : " ") + table.getFullName();
	}
}
