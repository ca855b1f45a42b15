package TelveTra;

/**
 * Base of the statement-level nodes of a parsed SQL statement: select bodies, set operations and
 * the other statements. Expressions are ChildNodes.
 */
public abstract class TreeNode implements Cloneable
{
	/** The first table reference of the statement, or null. */
	public ScopeNode getScope()
	{
		// The base has no scope; statements that read a table override this.
		return null;
	}

	/** The target or source table of the statement; the scope unless a statement names another. */
	public ScopeNode getTable()
	{
		return getScope();
	}

	public ScopeNode getTableRef()
	{
		return getTable();
	}

	public String getTableName()
	{
		ScopeNode table = getTable();
		return table == null ? null : table.getName();
	}

	/** Points the statement at another target table. */
	public void setTarget(ScopeNode target)
	{
		// Only subclasses that override this can be retargeted; the others always throw.
		throw new IllegalStateException(getClass().getSimpleName() + " has no target table");
	}

	/** The value items of the statement: select items, insert values or assignments. */
	public CloneableList<LeafNode> getLeaves()
	{
		// A new empty list on every call, so adding to it changes nothing in the node.
		return new CloneableList<LeafNode>();
	}

	public CloneableList<LeafNode> getColumns()
	{
		return getLeaves();
	}

	public boolean isJoin()
	{
		return false;
	}

	/** Hands this node to a tree visitor; statements with nested bodies walk them too. */
	public void accept(TreeNodeVisitor visitor) throws ProcessingException
	{
		// The scope is visited before the node itself.
		ScopeNode scope = getScope();
		if (scope != null)
			visitor.visitScope(scope);
		visitor.visitNode(this);
	}

	/** Hands this node to a resolving step, which works with its own context. */
	public void accept(ScopeVisitor visitor) throws Exception
	{
		visitor.visit(this, visitor.getContext());
	}

	/** Writes the statement back as SQL text. */
	public abstract String toSql();

	@Override
	public String toString()
	{
		return toSql();
	}

	@Override
	public Object clone()
	{
		try {
			// Object.clone copies fields shallowly, so lists and child nodes stay shared with the
			// original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable; rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
