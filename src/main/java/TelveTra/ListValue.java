package TelveTra;

/**
 * The value list on the right of IN, or the two bounds of BETWEEN.
 */
public class ListValue extends ValueList
{
	public ListValue(CloneableList<ChildNode> values)
	{
		super(values);
	}

	@Override
	public ChildNode withOperands(CloneableList<ChildNode> operands)
	{
		// Builds a new node rather than changing this one, so a rewrite stays a ListValue.
		return new ListValue(operands);
	}
}
