package TelveTra;

import java.util.List;

/**
 * Runs a converter over the bodies nested in the body that accepts this.
 */
final class ChildConverter extends NestedBodyWalker
{
	public ChildConverter(NodeConverter converter, List<Exception> errors, ResolveContext context)
	{
		// All the walking is in NestedBodyWalker; this type only fixes the converter kind.
		super(converter, errors, context);
	}
}
