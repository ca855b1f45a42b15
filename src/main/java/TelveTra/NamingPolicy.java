package TelveTra;

import java.util.ArrayList;

/**
 * The schema tree of a whole file, rooted at its message type: builds a node per group and column
 * and gives each its levels and paths.
 */
public class NamingPolicy extends NodeList
{
	private final DictionaryPageIndex table;
	private final ArrayList<NamePattern> leaves = new ArrayList<NamePattern>();

	public NamingPolicy(DictionaryPageIndex table) throws Exception
	{
		super(table, null, 0);
		this.table = table;
		// The whole tree is built before paths are assigned, because assigning walks the finished
		// tree from this root.
		addChildren(this, table);
		ArrayList<SchemaTreeNode> root = new ArrayList<SchemaTreeNode>();
		root.add(this);
		// Levels start at 0 and paths start empty at the root; every node below gets its own by
		// walking down from here.
		assignPaths(0, 0, new String[0], new String[0], new int[0], root, root, root);
	}

	private void addChildren(NodeList node, GroupType group)
	{
		for (int i = 0; i < group.entries.size(); i++)
		{
			DictionaryEntry entry = group.entries.get(i);
			if (entry instanceof GroupType)
			{
				// The position i is kept so the child positions of each column can be given.
				NodeList child = new NodeList(entry, node, i);
				node.add(child);
				addChildren(child, (GroupType) entry);
			}
			else
			{
				SchemaLeaf leaf = new SchemaLeaf(this, (FieldSpec) entry, node, i);
				node.add(leaf);
				// Leaves are collected depth-first, which gives schema order.
				leaves.add(leaf);
			}
		}
	}

	/** The message type the tree was built from. */
	public DictionaryPageIndex getTable()
	{
		return table;
	}

	/** The columns in schema order. */
	public ArrayList<NamePattern> getPatterns()
	{
		// Returns the live list, not a copy.
		return leaves;
	}
}
