package TelveTra;

/**
 * Marks the bodies of a query: a plain select (ContainerNode) or a set operation (UnionNode).
 */
public interface ScopeBody
{
}
