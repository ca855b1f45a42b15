package TelveTra;

/**
 * Compiles a select item into the expression a result set evaluates for each row: a function
 * call into its call of the function (its arguments compiled the same way), a literal into its
 * value, any other expression into the evaluator's reading of it.
 */
class ExpressionResolver
{
	/**
	 * One evaluator, reused for every item this resolver compiles.
	 */
	private final EvalContext compiler = new EvalContext();

	public Expression3 resolve(LeafNode item)
	{
		// Compiles what the item resolves to, so an ExpressionItem compiles its inner expression.
		return compiler.compile(item.resolve());
	}
}
