package TelveTra;

/**
 * A rewrite rule that looks at the state of the rewrite; the first one that matches a node
 * decides its replacement.
 */
public interface ContextRule extends RewriteRule
{
	boolean matches(LeafNode node, RewriteContext context);

	ChildNode rewrite(LeafNode node, RewriteContext context) throws Exception;

	/**
	 * Used as a plain rule, each call gets a fresh empty context, so no rewrite state is seen.
	 */
	@Override
	default boolean appliesTo(LeafNode node)
	{
		return matches(node, new RewriteContext());
	}

	@Override
	default ChildNode apply(LeafNode node) throws Exception
	{
		return rewrite(node, new RewriteContext());
	}
}
