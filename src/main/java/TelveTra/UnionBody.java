package TelveTra;

/**
 * A set operation as the body of a statement.
 */
public interface UnionBody extends CompoundScope
{
	/** The operator: UNION, UNION ALL, INTERSECT or EXCEPT. */
	String getOperator();
}
