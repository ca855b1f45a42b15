/*
 * Walks a schema tree recursively and appends one ColumnInfo per output column of one table.
 * Leaves become typed columns and maps become STRING columns. A list either gets an INT32 id
 * column plus columns for its children, or a STRING column plus maxRepeat numbered element
 * columns. When flatten is off, a group becomes one STRING column, and the inRepeated flag, shared
 * across the recursion, suppresses columns beneath it. getColumns returns the live list, so it
 * reflects every collect call made so far.
 */
package TelveTra;

import java.util.ArrayList;

import TelveTra.SchemaJsonConverter.LeafNode;
import TelveTra.SchemaJsonConverter.TreeNode;

class ColumnListBuilder
{
	private final String tableName;
	private final ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
	private boolean hasListColumns = false;
	private boolean inRepeated = false;
	private final boolean flatten;
	private final int maxRepeat;

	public ColumnListBuilder(String tableName, boolean flatten, int maxRepeat)
	{
		this.tableName = tableName;
		this.flatten = flatten;
		this.maxRepeat = maxRepeat;
	}

	/**
	 * Dotted names follow the tree: child b of group a yields column a.b.
	 */
	public void collect(String name, TreeNode node, int level, int maxLevel, Record record) throws ProcessingException
	{
		if (node.isLeaf)
		{
			addLeaf(name, node);
			return;
		}
		if (node.isList)
		{
			collectList(name, node, level, maxLevel, record);
			return;
		}
		if (node.isMap)
		{
			addStringColumn(name, node);
			return;
		}

		// Without flattening, only the outermost group gets its own STRING column; inRepeated then
		// blocks columns for nested groups and leaves.
		if (!flatten && !inRepeated)
		{
			addStringColumn(name, node);
			inRepeated = true;
		}

		for (int i = 0; i < node.children.size(); i++)
		{
			if (!flatten)
			{
				inRepeated = true;
			}
			TreeNode child = node.children.get(i);
			collect(name + "." + child.name, child, level + 1, maxLevel, record);
			// Reset after each child so the next sibling starts unsuppressed; this also clears a
			// flag that an enclosing call had set.
			inRepeated = false;
		}
	}

	public ArrayList<ColumnInfo> getColumns()
	{
		return columns;
	}

	public boolean hasListColumns()
	{
		return hasListColumns;
	}

	private void collectList(String name, TreeNode node, int level, int maxLevel, Record record) throws ProcessingException
	{
		TreeNode list = SchemaJsonConverter.firstLeaf(node);
		// && binds before ||, so rows are needed when the list has children and its converted type
		// is not LIST, or when it has more than one child.
		boolean needRows =
			list.children.size() > 0 && !StringUtils2.equalsIgnoreCase(((LeafNode) list).field.convertedType, "LIST") || list.children.size() > 1;
		if (needRows)
		{
			hasListColumns = true;
			addIdColumn(name + ":_id");
			for (int i = 0; i < list.children.size(); i++)
			{
				if (!flatten && level > 0)
				{
					inRepeated = true;
				}
				TreeNode child = list.children.get(i);
				collect(name + "." + child.name, child, level, maxLevel + 1, record);
				inRepeated = false;
			}
		}
		else if (!inRepeated)
		{
			// Example: with maxRepeat 2, list tags yields columns tags, tags.0 and tags.1, all
			// described by the same list field.
			addStringColumn(name, list);
			if (maxRepeat > 0)
			{
				for (int i = 0; i < maxRepeat; i++)
				{
					addLeaf(name + "." + i, list);
				}
			}
		}
	}

	private void addLeaf(String name, TreeNode node)
	{
		if (inRepeated)
		{
			return;
		}
		// The node must be a LeafNode, or the cast throws ClassCastException.
		SchemaElement field = ((LeafNode) node).field;
		addColumn(name, field, ArrayUtils.parquetLogicalType(field.convertedType, field.type));
	}

	private void addStringColumn(String name, TreeNode node)
	{
		addColumn(name, ((LeafNode) node).field, "STRING");
	}

	private void addColumn(String name, SchemaElement field, String type)
	{
		columns.add(ColumnInfo.createWithField(name, type, tableName, field));
	}

	private void addIdColumn(String name)
	{
		columns.add(ColumnInfo.create(name, "INT32", tableName, true, null));
	}
}
