package TelveTra;

/**
 * A token store that a connection obtains by name from a factory.
 */
interface Store
{
}
