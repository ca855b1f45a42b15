/*
 * Rule of kind RemoveDistinctIfColumnUnique that runs a LinkResolver visitor over any tree that
 * matches accepts.
 */
package TelveTra;

import java.util.List;

/**
 * Rule that removes DISTINCT when the selected column is unique.
 */
final class DistinctRemovalRule extends RuleBase
{

  public DistinctRemovalRule(ResolveContext context, List<Exception> errors) {
    super(RuleKind.RemoveDistinctIfColumnUnique, context, errors);
  }

  @Override
  protected void apply(TreeNode tree) {
    final LinkResolver node = new LinkResolver(context);
    try {
      tree.accept(node);
    }
    catch(Exception ex) {
      errors.add(ex);
    }
  }

  @Override
  protected boolean isApplicable(TreeNode tree) {
    return matches(tree);
  }

}
