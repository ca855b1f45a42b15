/*
 * Holds the values in order and writes them as a comma-separated list in parentheses; getValues
 * and getOperands hand out copies, while clear empties the held list itself.
 */
package TelveTra;

/**
 * A parenthesised list of values: the arguments given to a table source, or a row of VALUES.
 */
public class ValueList extends ChildNode
{
	private final CloneableList<ChildNode> values;

	public ValueList(CloneableList<ChildNode> values)
	{
		// A null list becomes empty, so toSql writes "()".
		this.values = values == null ? new CloneableList<ChildNode>() : values;
	}

	public ChildNode[] getValues()
	{
		return values.toArray(new ChildNode[0]);
	}

	public void clear()
	{
		values.clear();
	}

	@Override
	public CloneableList<ChildNode> getOperands()
	{
		CloneableList<ChildNode> list = new CloneableList<ChildNode>();
		list.addAll(values);
		return list;
	}

	@Override
	public ChildNode withOperands(CloneableList<ChildNode> operands)
	{
		// Builds a new node rather than changing this one.
		return new ValueList(operands);
	}

	@Override
	public String toSql()
	{
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < values.size(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(values.get(i).toSql());
		}
		return sb.append(')').toString();
	}
}
