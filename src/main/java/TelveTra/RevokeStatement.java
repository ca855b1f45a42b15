/*
 * Holds a REVOKE statement's privileges, object and grantees in a GrantStatement, delegates every
 * accessor to it, and prints the statement back as SQL.
 */
package TelveTra;

/**
 * REVOKE privilege[, ...] ON object FROM grantee[, ...].
 */
public class RevokeStatement extends TreeNode
{
	private final GrantStatement grant;

	public RevokeStatement(CloneableList<String> privileges, ScopeNode object, CloneableList<String> grantees)
	{
		this.grant = new GrantStatement(privileges, object, grantees);
	}

	public CloneableList<String> getPrivileges()
	{
		return grant.getPrivileges();
	}

	@Override
	public ScopeNode getTable()
	{
		return grant.getTable();
	}

	@Override
	public void setTarget(ScopeNode target)
	{
		grant.setTarget(target);
	}

	public CloneableList<String> getGrantees()
	{
		return grant.getGrantees();
	}

	@Override
	public String toSql()
	{
		// Each list is joined with ", ", so privileges [SELECT, INSERT] give "REVOKE SELECT,
		// INSERT ON ...". A target must be set first.
		return "REVOKE " + String.join(", ", getPrivileges()) + " ON " + getTable().getFullName() + " FROM " + String.join(", ", getGrantees());
	}
}
