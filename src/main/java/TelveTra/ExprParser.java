package TelveTra;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An expression given as text (EXPR('1 + 2')), parsed with the SQL parser as the value of a
 * select item, and evaluated without a row.
 */
final class ExprParser
{
	private static final String PREFIX = "SELECT ";
	private static final Pattern OFFSET = Pattern.compile("\\(offset (\\d+)\\)");

	private final ChildNode expression;

	private ExprParser(ChildNode expression)
	{
		this.expression = expression;
	}

	public static ExprParser parse(String text) throws ExpressionSyntaxException
	{
		TreeNode tree;
		try
		{
			tree = new SqlParser(PREFIX + text).parse();
		}
		catch (ProcessingException e)
		{
			Matcher m = OFFSET.matcher(String.valueOf(e.getMessage()));
			int position = m.find() ? Math.max(1, Integer.parseInt(m.group(1)) - PREFIX.length() + 1) : 0;
			throw new ExpressionSyntaxException(e.getMessage(), position);
		}
		if (!(tree instanceof RowFilter) || tree.getLeaves().isEmpty() || tree.getLeaves().get(0).hasAlias() || tree.getScope() != null)
			throw new ExpressionSyntaxException("Not a single expression: " + text, 0);
		return new ExprParser(tree.getLeaves().get(0).resolve());
	}

	/** The value of the expression in the context, or in a context of its own when none is given. */
	public Object evaluate(EvalContext context) throws Exception
	{
		return (context == null ? new EvalContext() : context).evaluate(expression);
	}
}
