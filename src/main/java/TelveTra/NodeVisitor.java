package TelveTra;

/**
 * Walks the tree of one assembled record (SchemaJsonConverter.TreeNode) and writes the values of
 * the table whose path is prefix: a subclass decides which nodes match and how rows are written.
 */
abstract class NodeVisitor
{
	/** The path of the table written. */
	protected final String prefix;
	/** Whether the nodes being walked belong to the table written. */
	protected boolean matching;
	/** How many list items are also written under path.index. */
	protected final int maxItems;
	/** Whether a null value is written as a null column rather than left out. */
	protected final boolean strict;

	NodeVisitor(String name, boolean active, int limit, boolean strict)
	{
		this.prefix = name;
		// Not final: it starts as given and may change while the tree is walked.
		this.matching = active;
		this.maxItems = limit;
		this.strict = strict;
	}

	protected abstract void visitNode(String tableName, String parentPath, String path, SchemaJsonConverter.TreeNode node, int depth) throws ProcessingException;

	protected abstract void addValue(String parentPath, String path, SchemaJsonConverter.TreeNode node) throws ProcessingException;

	protected abstract void addRawValue(String parentPath, String path, SchemaJsonConverter.TreeNode node) throws ProcessingException;

	/**
	 * Visits node, the child name (empty when path already names it) of path under parentPath: a
	 * leaf is written as the column of its name, a plain group's children are visited under
	 * name.child, a list, map or repeated group is visited (visitNode).
	 */
	public void visitChild(String parentPath, String path, String name, SchemaJsonConverter.TreeNode node, int depth) throws ProcessingException
	{
		// Name "b" under path "a" gives "a.b"; an empty path gives "b"; an empty name keeps "a".
		String childPath = StringUtils2.isEmpty(name) ? path : StringUtils2.isEmpty(path) ? name : path + "." + name;
		if (node.isLeaf)
		{
			// A null leaf is left out unless strict; the column takes the child name, not
			// childPath.
			if (node.value != null || strict)
				addRawValue(parentPath, StringUtils2.isEmpty(name) ? path : name, node);
			return;
		}
		if (!node.isList && !node.isMap && !node.isRepeated)
		{
			// a plain group is walked through, its leaves named by their dotted path, as the
			// table's columns are (SchemaTreeWalker)
			for (SchemaJsonConverter.TreeNode child : node.children)
				visitChild(parentPath, path, StringUtils2.isEmpty(name) ? child.name : name + "." + child.name, child, depth);
			return;
		}
		// parentPath goes in as both the table and the parent path; childPath names the list, map
		// or repeated node.
		visitNode(parentPath, parentPath, childPath, node, depth);
	}
}
