/*
 * Rewrites HAVING clauses so that a bare name matching a select-list alias is replaced by a copy
 * of the aliased expression. The constructor collects the aliased expressions once. visit
 * substitutes only at the top level of the HAVING clause and hands other expressions to the base
 * visitor.
 */
package TelveTra;

final class HavingFilterRewriter extends ExpressionVisitor
{
  private final CloneableList<LeafNode> expressions;
  private CloneableList<LeafNode> havingExpressions;

  public HavingFilterRewriter(CloneableList<LeafNode> expressions)
  {
    this.expressions = expressions;
    for (LeafNode expr: this.expressions)
    {
      // havingExpressions stays null when nothing is aliased, which makes visit a no-op.
      if (expr.hasAlias())
      {
        if (havingExpressions == null)
        {
          havingExpressions = new CloneableList<LeafNode>();
        }
        havingExpressions.add(expr);
      }
    }
  }

  @Override
  protected LeafNode visit(LeafNode expression) throws Exception
  {
    if (havingExpressions == null) return expression;
    
    if (clauseStack.empty() || clauseStack.peek().clause == ClauseType.NONE)
    {
      if (currentClause != ClauseType.HAVING) return expression;
      
      if (expression instanceof NameItem)
      {
        // Names that already carry a scope are left as they are.
        if (expression.getScope() != null) return expression;
        
        LeafNode having = null;
        for (LeafNode e : havingExpressions)
        {
          if (StringUtils2.namesEqual(e.getAlias(), expression.getName()))
          {
            having = e;
            break;
          }
        }
        if (having == null) return expression;
        
        ExpressionCopier transformer = new ExpressionCopier();
        // A fresh copy is returned so the select-list expression is not shared by two places in
        // the tree. For example, with SELECT a + b AS total ... HAVING total > 5, total becomes a
        // copy of a + b.
        return (LeafNode) transformer.source(having).copy();
      }
      
      return super.visit(expression);
    }
    return expression;
  }

}
