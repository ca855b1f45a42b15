package TelveTra;

/**
 * A condition: a node whose value is true, false or unknown (WHERE, HAVING, ON).
 */
public abstract class RefNode extends ChildNode
{
}
