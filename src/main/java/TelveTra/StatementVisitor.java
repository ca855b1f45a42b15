package TelveTra;

import java.util.List;

/**
 * A step that checks or completes whole statements.
 */
public abstract class StatementVisitor extends ScopeVisitor
{
	/**
	 * Kept here as well so statement steps can add to the shared list directly.
	 */
	protected final List<Exception> exceptions;

	protected StatementVisitor(StatementVisitor parent, List<Exception> exceptions)
	{
		super(parent, exceptions);
		this.exceptions = exceptions;
	}
}
