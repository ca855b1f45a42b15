package TelveTra;

/**
 * A context rule stated over the state of the rewrite: accepts picks the nodes, resolve gives
 * their replacement.
 */
public interface NodeFilter extends ContextRule
{
	ChildNode resolve(LeafNode expr, StateHolder state) throws Exception;

	boolean accepts(LeafNode expr, StateHolder state);

	@Override
	default boolean matches(LeafNode node, RewriteContext context)
	{
		// Adapts the context rule to the rewrite state: only context.state is passed on.
		return accepts(node, context.state);
	}

	@Override
	default ChildNode rewrite(LeafNode node, RewriteContext context) throws Exception
	{
		return resolve(node, context.state);
	}
}
