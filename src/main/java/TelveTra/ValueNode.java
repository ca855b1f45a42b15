package TelveTra;

/** A node holding one value, as a ValueVisitor visits it. */
public interface ValueNode {
}
