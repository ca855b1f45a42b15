package TelveTra;

import java.util.List;

/**
 * A check over parsed statements that makes them fit for running; failures go to the list.
 */
public abstract class StatementChecker
{
	protected final TableKind kind;
	protected final ResolveContext context;
	protected final List<Exception> exceptions;

	protected StatementChecker(TableKind kind, ResolveContext context, List<Exception> exceptions)
	{
		this.kind = kind;
		this.context = context;
		this.exceptions = exceptions;
	}

	protected abstract void check(TreeNode statement) throws Exception;

	protected abstract boolean accepts(TreeNode node);

	/** Checks the statement when it is one of the kind the check accepts; returns whether it ran. */
	public boolean run(TreeNode statement)
	{
		// A null statement, or one the check does not accept, is skipped and gives false.
		if (statement == null || !accepts(statement))
			return false;
		try {
			check(statement);
		} catch (Exception e) {
			// A failure is collected, not thrown, so run still gives true and the next check can
			// run.
			exceptions.add(e);
		}
		return true;
	}
}
