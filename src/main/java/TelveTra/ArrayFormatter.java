package TelveTra;

/**
 * A formatter over the whole array of a reference's values.
 */
interface ArrayFormatter extends ScalarFunction
{
}
