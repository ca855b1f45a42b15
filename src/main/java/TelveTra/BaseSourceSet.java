package TelveTra;

/**
 * The context a function call gets from its query: the connection (its driver), the dialect's
 * value source, and the current catalog and schema.
 */
abstract class BaseSourceSet extends ContextHolder
{
}
