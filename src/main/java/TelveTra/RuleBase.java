package TelveTra;

import java.util.List;

/**
 * An optimizing rule over a resolved statement: it is applied when isApplicable accepts the tree.
 */
public abstract class RuleBase
{
	protected final RuleKind kind;
	protected final ResolveContext context;
	protected final List<Exception> errors;

	protected RuleBase(RuleKind kind, ResolveContext context, List<Exception> errors)
	{
		this.kind = kind;
		this.context = context;
		this.errors = errors;
	}

	/**
	 * run calls this only after isApplicable has accepted the tree.
	 */
	protected abstract void apply(TreeNode tree);

	protected abstract boolean isApplicable(TreeNode tree);

	/** Whether the tree has what the rule's kind works on. */
	protected boolean matches(TreeNode tree)
	{
		switch (kind) {
		case RemoveDistinctIfColumnUnique:
			// The kind fits only a SELECT marked DISTINCT.
			return tree instanceof RowFilter && ((RowFilter) tree).isDistinct();
		default:
			// Any other kind never matches.
			return false;
		}
	}

	public RuleKind getKind()
	{
		return kind;
	}

	/** Applies the rule when it fits the tree; returns whether it was applied. */
	public boolean run(TreeNode tree)
	{
		// A null tree is never passed to isApplicable or apply.
		if (tree == null || !isApplicable(tree))
			return false;
		apply(tree);
		return true;
	}
}
