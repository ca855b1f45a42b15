package TelveTra;

/**
 * A condition: a node whose value is true, false or unknown (WHERE, HAVING, ON).
 */
public abstract class RefNode extends ChildNode
{
	/** The value of a condition that refers to no column, as isConstant() tells. */
	public ConstantValue evaluate() throws Exception
	{
		// Evaluated with a fresh context, so no row values are available.
		return new ConstantValue(new EvalContext().evaluate(this));
	}
}
