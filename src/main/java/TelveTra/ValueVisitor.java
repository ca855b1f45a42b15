package TelveTra;

/**
 * Callback invoked for each visited value node.
 */
interface ValueVisitor {
	
	/**
	 * @param value value to visit
	 */
	void visit(ValueNode value);
}
