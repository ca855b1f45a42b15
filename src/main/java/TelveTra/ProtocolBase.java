/*
 * An empty package-private subclass of Base that adds no members.
 */
package TelveTra;

class ProtocolBase extends Base {
}
