package TelveTra;

/**
 * What a context rule sees beside the node: the state of the rewrite.
 */
public class RewriteContext
{
	/**
	 * Public and mutable; a rule reads the rewrite state from here.
	 */
	public StateHolder state;
}
