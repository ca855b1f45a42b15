package TelveTra;

import java.util.List;

/**
 * Runs a statement step over the bodies nested in the body that accepts this.
 */
final class ChildResolver extends NestedBodyWalker
{
	public ChildResolver(StatementVisitor visitor, List<Exception> errors, ResolveContext context)
	{
		// All the walking is in NestedBodyWalker; this type only fixes the visitor kind.
		super(visitor, errors, context);
	}
}
