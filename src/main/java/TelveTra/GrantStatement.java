/*
 * Holds the parts of a GRANT statement and renders them as SQL; getTable and setTarget expose the
 * granted object so it can be read or replaced.
 */
package TelveTra;

/**
 * GRANT privilege[, ...] ON object TO grantee[, ...].
 */
public class GrantStatement extends TreeNode
{
	private final CloneableList<String> privileges;
	private ScopeNode object;
	private final CloneableList<String> grantees;

	public GrantStatement(CloneableList<String> privileges, ScopeNode object, CloneableList<String> grantees)
	{
		this.privileges = privileges;
		this.object = object;
		this.grantees = grantees;
	}

	public CloneableList<String> getPrivileges()
	{
		return privileges;
	}

	@Override
	public ScopeNode getTable()
	{
		return object;
	}

	@Override
	public void setTarget(ScopeNode target)
	{
		this.object = target;
	}

	public CloneableList<String> getGrantees()
	{
		return grantees;
	}

	@Override
	public String toSql()
	{
		// Privileges and grantees are each joined with a comma and a space, and the object appears
		// by its full name.
		return "GRANT " + String.join(", ", privileges) + " ON " + object.getFullName() + " TO " + String.join(", ", grantees);
	}
}
