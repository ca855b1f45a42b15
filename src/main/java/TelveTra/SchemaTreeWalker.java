package TelveTra;

/**
 * Walks the nodes of a file's schema tree (as SchemaJsonConverter.fillLeaves builds it) and hands
 * each leaf, repeated leaf and repeated group to a subclass with the table path it belongs to.
 * Plain groups are walked through, their leaves named by their dotted path.
 */
abstract class SchemaTreeWalker
{
	/** The table (group path) asked for. */
	protected final String colName;
	/** Whether the table asked for is the file's main table. */
	protected final boolean collectSingleGroup;
	/** How many list items also get their own indexed column (path.0, path.1, ...). */
	protected final int listSelectDepth;
	protected final boolean distinctList;
	/** Set while the children of the group asked for are walked. */
	protected boolean isColNameGroup;

	SchemaTreeWalker(String colName, boolean collectSingleGroup, int listSelectDepth, boolean distinctList)
	{
		this.colName = colName;
		this.collectSingleGroup = collectSingleGroup;
		this.listSelectDepth = listSelectDepth;
		this.distinctList = distinctList;
	}

	/** A leaf: column path of table field. */
	protected abstract void addLeaf(String field, String path, SchemaJsonConverter.TreeNode leaf) throws ProcessingException;

	/** A list of plain values or a map: one column path of table field. */
	protected abstract void addRepeatedLeaf(String field, String path, SchemaJsonConverter.TreeNode repeatedRecord) throws ProcessingException;

	/** A list: its items become the rows of the table of the group. */
	protected abstract void addRepeatedGroup(String path, String field, String recordSrcPath, SchemaJsonConverter.TreeNode repeatedRecord, int selectPathDepth) throws ProcessingException;

	/**
	 * Walks node, found in the table path under the source path srcPath with the name name (empty
	 * when the source path already names it), at depth repeated groups deep.
	 */
	protected void addNode(String path, String srcPath, String name, SchemaJsonConverter.TreeNode node, int depth) throws ProcessingException
	{
		// Only a repeated group is handed the joined source path; leaves and maps get the name
		// alone.
		String sourcePath = join(srcPath, name);
		if (node.isLeaf)
		{
			// An empty name means srcPath already names the node, so srcPath becomes its column
			// path.
			addLeaf(path, StringUtils2.isEmpty(name) ? srcPath : name, node);
		}
		else if (node.isMap)
		{
			addRepeatedLeaf(path, StringUtils2.isEmpty(name) ? srcPath : name, node);
		}
		else if (node.isList || node.isRepeated)
		{
			addRepeatedGroup(path, StringUtils2.isEmpty(name) ? srcPath : path, sourcePath, node, depth);
		}
		else
		{
			// A plain group adds no level: its children keep this table path, source path and
			// depth, and only their names grow, e.g. a, then a.b.
			for (int i = 0; i < node.children.size(); i++)
			{
				SchemaJsonConverter.TreeNode child = node.children.get(i);
				addNode(path, srcPath, join(name, child.name), child, depth);
			}
		}
	}

	/**
	 * Joins with a dot and drops empty sides: join("", "x") is x, join("a", "") is a, join("a",
	 * "b") is a.b.
	 */
	private static String join(String path, String name)
	{
		if (StringUtils2.isEmpty(path))
			return name;
		return StringUtils2.isEmpty(name) ? path : path + "." + name;
	}
}
