package TelveTra;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the resolving steps resolve against: the columns of a table (from the connection, given by
 * a subclass), and the table references in scope, registered body by body. A context made for a
 * nested body sees the references of its parents.
 */
public abstract class ResolveContext
{
	/**
	 * Null for the outermost context; lookups stop there.
	 */
	private final ResolveContext parent;
	private final Map<String, ScopeNode> scopes = new LinkedHashMap<String, ScopeNode>();

	protected ResolveContext(ResolveContext parent)
	{
		this.parent = parent;
	}

	/** The columns of a table; an unknown table gives an empty array. */
	public abstract ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception;

	public ResolveContext getParent()
	{
		return parent;
	}

	/** Registers a table reference under the name columns are qualified with. */
	public void register(ScopeNode scope)
	{
		// A scope with no reference name is not registered, so no qualifier can find it.
		String name = scope.getReferenceName();
		if (name != null)
			scopes.put(name.toUpperCase(), scope);
	}

	/** The reference registered under the name here or in a parent, or null. */
	public ScopeNode findScope(String name)
	{
		if (name == null)
			return null;
		ScopeNode scope = scopes.get(name.toUpperCase());
		// A name registered here hides the same name in any parent.
		if (scope == null && parent != null)
			return parent.findScope(name);
		return scope;
	}
}
