package TelveTra;

/**
 * A value bound to a parameter of a statement.
 */
interface BoundParameter
{
	Object getValue();
}
