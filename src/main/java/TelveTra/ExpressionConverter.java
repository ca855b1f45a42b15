package TelveTra;

/**
 * A rewrite rule that converts the expressions a target writes differently.
 */
public interface ExpressionConverter extends RewriteRule
{
	ChildNode convert(LeafNode expr) throws Exception;

	boolean canConvert(LeafNode expr);

	@Override
	default boolean appliesTo(LeafNode node)
	{
		return canConvert(node);
	}

	@Override
	default ChildNode apply(LeafNode node) throws Exception
	{
		return convert(node);
	}
}
