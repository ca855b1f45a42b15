/*
 * An aggregate registered as MIN whose evaluate returns values[0] as it is. It returns null for a
 * null or empty array.
 */
package TelveTra;

class MinFunction extends AggregateFunction {
	public MinFunction(boolean inline) {
		super("MIN", -99, inline);
	}
	
	@Override
	public Object evaluate(ContextHolder ctx, Object[] values) throws Exception {
		if (values != null && values.length > 0) {
			return values[0];
		}
		
		return null;
	}
}
