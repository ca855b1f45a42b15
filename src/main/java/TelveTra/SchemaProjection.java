package TelveTra;

import java.util.ArrayList;

/**
 * The root of a schema tree that ColumnProjector builds from a file's message type: the groups
 * and columns it projects are added below it, then complete gives every node its levels and paths.
 */
class SchemaProjection extends NodeList
{
	/**
	 * Empty until setColumns is called.
	 */
	private ArrayList<ColumnNode> columns = new ArrayList<ColumnNode>();

	SchemaProjection(DictionaryPageIndex schema)
	{
		super(schema, null, 0);
	}

	/** Gives each node below the root its repetition and definition levels and its paths. */
	public void complete() throws Exception
	{
		ArrayList<SchemaTreeNode> root = new ArrayList<SchemaTreeNode>();
		root.add(this);
		// The root is the only node on each path, and the repetition and definition levels count
		// from 0 below it.
		assignPaths(0, 0, new String[0], new String[0], new int[0], root, root, root);
	}

	/** The projected columns, in the order of their column numbers. */
	public void setColumns(ArrayList<ColumnNode> columns)
	{
		// The list is kept as given, not copied.
		this.columns = columns;
	}
}
