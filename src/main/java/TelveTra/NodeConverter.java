package TelveTra;

import java.util.List;

/**
 * A step that converts parts of query bodies for a target that cannot take them as written.
 */
public abstract class NodeConverter extends ScopeVisitor
{
	protected final List<Exception> exceptions;

	protected NodeConverter(NodeConverter parent, List<Exception> exceptions)
	{
		super(parent, exceptions);
		// Also kept here so subclasses can add their conversion errors to the shared list.
		this.exceptions = exceptions;
	}
}
