/*
 * Holds a SET statement's option or variable name and its single value leaf, and writes them back
 * as SQL.
 */
package TelveTra;

/**
 * SET name = value: sets a session option or variable.
 */
public class SetStatement extends TreeNode
{
	private final String name;
	private final LeafNode value;

	public SetStatement(String name, LeafNode value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public LeafNode getValue()
	{
		return value;
	}

	@Override
	public CloneableList<LeafNode> getLeaves()
	{
		// A new one-element list is made on each call, so callers who change it leave the
		// statement as it was.
		CloneableList<LeafNode> list = new CloneableList<LeafNode>();
		list.add(value);
		return list;
	}

	@Override
	public String toSql()
	{
		return "SET " + name + " = " + value.toSql();
	}
}
