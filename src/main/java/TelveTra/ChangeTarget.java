package TelveTra;

/**
 * Where a change goes: a table (or a database) by its reference, and the database it is in,
 * null where it names none.
 */
public class ChangeTarget
{
	private final ScopeNode scope;

	private final ChangeTarget database;

	public ChangeTarget(ScopeNode scope, ChangeTarget database)
	{
		this.scope = scope;
		// Null for a target that names no database, and for a database target itself.
		this.database = database;
	}

	public ScopeNode getScope()
	{
		return scope;
	}

	public ChangeTarget getDatabase()
	{
		return database;
	}
}
