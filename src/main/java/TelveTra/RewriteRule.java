package TelveTra;

/**
 * A rule that replaces the expressions it applies to.
 */
public interface RewriteRule
{
	boolean appliesTo(LeafNode node);

	/**
	 * Meant for a node appliesTo accepted; the result takes the node's place.
	 */
	ChildNode apply(LeafNode node) throws Exception;
}
