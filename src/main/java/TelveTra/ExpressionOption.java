/*
 * Adds nothing to BaseExpressionOption. Its constructor passes the parent scope and the start and
 * end flags straight up.
 */
package TelveTra;

class ExpressionOption extends BaseExpressionOption {
	public ExpressionOption(ExpressionScope parent, boolean start, boolean end) {
		super(parent, start, end);
	}

}
