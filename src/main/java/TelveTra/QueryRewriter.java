/*
 * Applies a fixed list of rewrite rules during tree rewriting. A ContextRule is tested with a
 * fresh RewriteContext carrying the current state. The first one that matches returns its rewrite
 * at once, skipping later rules and the base rewrite. Other rules act only on leaf nodes and are
 * chained.
 */
package TelveTra;

import java.util.List;

public final class QueryRewriter extends TreeRewriter {

    private final List<RewriteRule> rules;

    public QueryRewriter(
        List<RewriteRule> rules) {
        this.rules = rules;
    }

    @Override
    protected ChildNode rewriteStatement(ChildNode node)
        throws Exception {
        // Only FunctionDef statements are offered to ContextRules; every other statement, and
        // every non-context rule, goes straight to the base class.
        if (node instanceof FunctionDef) {
            for (RewriteRule term : rules) {
                if (term instanceof ContextRule) {
                    ContextRule op = (ContextRule) term;
                    // Each attempt builds its own context, so one rule's match data can't reach
                    // another rule.
                    RewriteContext context = new RewriteContext();
                    context.state = state;

                    if (op.matches((LeafNode) node, context)) {
                        return op.rewrite((LeafNode) node, context);
                    }
                }
            }
        }

        return super.rewriteStatement(node);
    }

    @Override
    protected LeafNode rewriteNode(LeafNode node)
        throws Exception {
        for (RewriteRule term : rules) {
            if (term instanceof ContextRule) {
                ContextRule op = (ContextRule) term;
                RewriteContext context = new RewriteContext();
                context.state = state;

                if (op.matches(node, context)) {
                    return (LeafNode) op.rewrite(node, context);
                }
            }
            else {
                // A non-context rule's output is what the following rules and finally
                // super.rewriteNode receive.
                if (term.appliesTo(node)) {
                    node = (LeafNode) term.apply(node);
                }
            }
        }
        return super.rewriteNode(node);
    }
}
