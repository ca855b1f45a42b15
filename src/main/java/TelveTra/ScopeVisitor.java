package TelveTra;

import java.util.List;

/**
 * A resolving step over query bodies. Steps chain: the parent runs before this step, and errors
 * are collected in one list rather than thrown, so the other steps still run.
 */
public abstract class ScopeVisitor
{
	protected final ScopeVisitor parent;
	protected final List<Exception> errors;
	protected ResolveContext context;

	protected ScopeVisitor(ScopeVisitor parent, List<Exception> errors)
	{
		this.parent = parent;
		this.errors = errors;
	}

	/** Does the step's work on one body (a statement that is not a body is passed over). */
	public abstract void visit(TreeNode node, ResolveContext context) throws Exception;

	/** The context this step was made with (helper steps that a body accepts). */
	public ResolveContext getContext()
	{
		return context;
	}

	/** Runs the parent steps, then this one, on the body; failures go to the error list. */
	public void resolve(RowFilter node, ResolveContext context)
	{
		// The recursion runs the root step first, so the parent's failures are already collected
		// when this step runs.
		if (parent != null)
			parent.resolve(node, context);
		try {
			// Runs even when an earlier step failed; only Exceptions are collected, Errors pass
			// through.
			visit(node, context);
		} catch (Exception e) {
			errors.add(e);
		}
	}
}
