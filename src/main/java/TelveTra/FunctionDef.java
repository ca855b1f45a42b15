/*
 * A node for one function call in a parsed SQL tree: the name, the argument list, a DISTINCT bit
 * in the inherited flags, and an optional display text. Every constructor funnels into the
 * five-argument one; the shorter ones leave location at -1 and text at null. getOperands hands out
 * a new list, so a caller's edits don't reach the node. withOperands builds a sibling that keeps
 * the location, text, name, flags and alias. toSql writes CAST and CASE in their own SQL forms and
 * every other function as name(args).
 */
package TelveTra;

/**
 * A function call: its name, arguments, whether DISTINCT was given, and the text it is shown by.
 */
public class FunctionDef extends LeafNode
{
	/** Flag set when the arguments were preceded by DISTINCT. */
	public static final int DISTINCT = 1;

	private final String name;
	private final String text;
	private final CloneableList<ChildNode> arguments;

	public FunctionDef(int location, String name)
	{
		this(location, null, name, 0, new CloneableList<ChildNode>());
	}

	public FunctionDef(int location, String text, String name, int flags, CloneableList<ChildNode> arguments)
	{
		this.location = location;
		this.name = name;
		this.flags = flags;
		// A null list becomes an empty one, so getArguments, getOperands and toSql never meet
		// null.
		this.arguments = arguments == null ? new CloneableList<ChildNode>() : arguments;
		this.text = text;
	}

	public FunctionDef(String name, CloneableList<ChildNode> arguments)
	{
		this(-1, null, name, 0, arguments);
	}

	public FunctionDef(String name, String alias, CloneableList<ChildNode> arguments)
	{
		this(name, arguments);
		this.alias = alias;
	}

	public FunctionDef(String name, CloneableList<ChildNode> arguments, boolean distinct)
	{
		this(-1, null, name, distinct ? DISTINCT : 0, arguments);
	}

	@Override
	public String getName()
	{
		return name;
	}

	public CloneableList<ChildNode> getArguments()
	{
		return arguments;
	}

	public CloneableList<ChildNode> arguments()
	{
		return getArguments();
	}

	public CloneableList<ChildNode> getArgs()
	{
		return getArguments();
	}

	public boolean isDistinct()
	{
		return (flags & DISTINCT) != 0;
	}

	/** The text the function is shown by: the text it was given, else its name. */
	@Override
	public String getText()
	{
		return text != null ? text : name;
	}

	/** True for the aggregate functions, whose value is taken over a group of rows. */
	public boolean isAggregate()
	{
		return TreeWalker.isAggregateName(name);
	}

	@Override
	public boolean isConstant()
	{
		// An aggregate is never constant, even over constant arguments, because its value depends
		// on the group of rows.
		return !isAggregate() && super.isConstant();
	}

	@Override
	public CloneableList<ChildNode> getOperands()
	{
		CloneableList<ChildNode> list = new CloneableList<ChildNode>();
		list.addAll(arguments);
		return list;
	}

	@Override
	public ChildNode withOperands(CloneableList<ChildNode> operands)
	{
		FunctionDef copy = new FunctionDef(location, text, name, flags, operands);
		copy.alias = alias;
		return copy;
	}

	@Override
	public String toSql()
	{
		// Only a two-argument CAST whose second argument is a literal takes the AS form: arguments
		// (x, INTEGER) give "CAST(x AS INTEGER)"; any other CAST falls through to plain call
		// syntax.
		if (name.equals("CAST") && arguments.size() == 2 && arguments.get(1).isLiteral())
			return "CAST(" + arguments.get(0).toSql() + " AS " + arguments.get(1).getValue().getText() + ")";
		if (name.equals("CASE") || name.equals("CASE_WHEN")) {
			StringBuilder sb = new StringBuilder("CASE");
			int i = 0;
			// CASE takes a leading operand, while CASE_WHEN does not; the rest come in WHEN/THEN
			// pairs, and one left over becomes ELSE, so CASE_WHEN with a, b, c gives "CASE WHEN a
			// THEN b ELSE c END".
			if (name.equals("CASE"))
				sb.append(' ').append(arguments.get(i++).toSql());
			for (; i + 1 < arguments.size(); i += 2)
				sb.append(" WHEN ").append(arguments.get(i).toSql()).append(" THEN ").append(arguments.get(i + 1).toSql());
			if (i < arguments.size())
				sb.append(" ELSE ").append(arguments.get(i).toSql());
			return sb.append(" END").toString();
		}
		StringBuilder sb = new StringBuilder(name).append('(');
		if (isDistinct())
			sb.append("DISTINCT ");
		for (int i = 0; i < arguments.size(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(arguments.get(i).toSql());
		}
		return sb.append(')').toString();
	}
}
