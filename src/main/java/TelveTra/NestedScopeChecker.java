/*
 * Accepts only ScopeBody nodes. Each one gets a new NestedSelectVisitor that is handed the
 * inherited exceptions list, so findings collect there.
 */
package TelveTra;

import java.util.List;

/**
 * Runs a nested-select visitor over scope bodies.
 */
final class NestedScopeChecker extends StatementChecker {
  public NestedScopeChecker(List<Exception> exceptions) {
    super(TableKind.DummyTable,null,exceptions);
  }

  @Override
  protected void check(TreeNode statement) throws Exception {
    NestedSelectVisitor visitor=new NestedSelectVisitor(null,exceptions);
    visitor.visit(statement,null);
  }


  @Override
  protected boolean accepts(TreeNode node) {
    return (node instanceof ScopeBody);
  }
}
