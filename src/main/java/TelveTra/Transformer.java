/*
 * Contract for turning a ChildNode into an Expression3; implementations may throw any exception.
 */
package TelveTra;

public interface Transformer {
	Expression3 transform(ChildNode node) throws Exception;
}
