/*
 * Gives NodeFilter subclasses a default that accepts no expression and resolves every expression
 * to null.
 */
package TelveTra;

abstract class DefaultFilter implements NodeFilter {
    
    public ChildNode resolve(LeafNode expr, StateHolder state) throws Exception {
        return null;
    }
    
    public boolean accepts(LeafNode expr, StateHolder state) {
        return false;
    }
    
}
