package TelveTra;

/**
 * An option of an expression scope: the scope it belongs to, and whether it opens and whether it
 * closes that scope.
 */
class BaseExpressionOption
{
	private final ExpressionScope parent;

	private final boolean start;

	private final boolean end;

	BaseExpressionOption(ExpressionScope parent, boolean start, boolean end)
	{
		this.parent = parent;
		this.start = start;
		this.end = end;
	}
}
