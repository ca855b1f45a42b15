/*
 * Walks select bodies, splitting unions into both sides and resolving the children of other bodies
 * with a ChildResolver that shares this visitor's exception list.
 */
package TelveTra;

import java.util.List;

final class NestedSelectVisitor extends StatementVisitor {

    public NestedSelectVisitor(StatementVisitor curVisitor, List<Exception> exceptions) {
        super(curVisitor, exceptions);
    }

    @Override
    public void visit(final TreeNode node, final ResolveContext parentContext) throws Exception {
        if (!(node instanceof ScopeBody)) {
            return;
        }

        // Both union branches receive the same parentContext, with the left side visited first.
        if (node instanceof UnionBody) {
            visit(((UnionBody) node).getLeft(), parentContext);
            visit(((UnionBody) node).getRight(), parentContext);
        } else {
            node.accept(new ChildResolver(this, exceptions, parentContext));
            // Every non-union ScopeBody reaching this point must also be a ContainerNode, or the
            // cast fails.
            ContainerNode containerNode = (ContainerNode) node;
            if (containerNode.getScope() != null) {
                return;
            }
            // a body without a scope gets a placeholder one
            containerNode.setScope(new ScopeNode("#DUMMY"));
        }
    }
}
