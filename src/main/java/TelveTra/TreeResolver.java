package TelveTra;

import java.util.List;

/**
 * A resolving step over a parsed statement: it runs when check accepts the tree.
 */
public abstract class TreeResolver
{
	protected final ResolveStep step;
	protected final ResolveContext context;
	protected final List<Exception> errors;

	protected TreeResolver(ResolveStep step, ResolveContext context, List<Exception> errors)
	{
		this.step = step;
		this.context = context;
		this.errors = errors;
	}

	protected abstract void visit(TreeNode node);

	protected abstract boolean check(TreeNode node);

	/** True for the trees a step resolves: query bodies. */
	protected boolean isResolvable(TreeNode node)
	{
		// Only RowFilter trees count as query bodies.
		return node instanceof RowFilter;
	}

	public ResolveStep getStep()
	{
		return step;
	}

	/** Runs the step on the tree when it applies; returns whether it ran. */
	public boolean resolve(TreeNode tree)
	{
		// A null tree, or one that check rejects, is left unvisited and gives false.
		if (tree == null || !check(tree))
			return false;
		visit(tree);
		return true;
	}
}
