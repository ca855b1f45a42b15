/*
 * Rewrites names in the column list, in HAVING and in ORDER BY items against the same query's
 * select list. The constructor splits the select items into plain columns (names and expressions)
 * and function items. rewriteExpr resolves names against the columns, but only for the outer
 * query. In HAVING it also turns a name that matches a function item's alias into a copy of that
 * function. rewriteList and rewriteOrderItem send each element through rewriteExpr and keep the
 * original object when nothing changed.
 */
package TelveTra;

/**
 * A rewriter for re-writing column names, order by items and having items.
 */
class SelectRewriter extends ClauseRewriter {
  private final boolean inner;
  private CloneableList<LeafNode> columns;
  private CloneableList<FunctionDef> aggregates;
  private Statement2 query;

  /**
   * Creates a rewriter for re-writing column names, order by items and having
   * items.
   * 
   * @param query
   * @param inner
   *          whether the target query is the inner query or outer query.
   */
  SelectRewriter(Statement2 query, boolean inner) {
    this.inner = inner;
    this.query = query;
    classifyNodes();
  }

  /**
   * Runs once, from the constructor, so the lists reflect the select list at that moment. Items of
   * any other kind go into neither list.
   */
  private void classifyNodes() {
    columns = new CloneableList<LeafNode>();
    aggregates = new CloneableList<FunctionDef>();

    for (LeafNode node : query.getSelectList().getItems()) {
      if (node instanceof NameItem) {
        columns.add(node);
      } else if (node instanceof FunctionDef) {
        aggregates.add((FunctionDef) node);
      } else if (node instanceof ExpressionItem) {
        columns.add(node);
      }
    }
  }

  /**
   * @return true if the rewriter is for outer query.
   */
  private boolean isOuter() {
    return !inner;
  }

  @Override
  protected LeafNode rewriteExpr(LeafNode node) throws Exception {
    // A node under an enclosing clause other than NONE is left as it is.
    if (!clauseStack.empty() && clauseStack.peek().clause != ClauseType.NONE) {
      return node;
    }

    if (node instanceof NameItem) {
      // In the column list only the outer query resolves names; the inner query keeps them.
      if (clause == ClauseType.COLUMNS) {
        if (isOuter()) {
          node = ColumnResolver.resolve(node, columns);
        }
      } else if (clause == ClauseType.HAVING) {
        boolean isAggr = false;
        FunctionDef match = null;
        if (node instanceof NameItem) {
          // Only aliased function items are candidates, and the first whose alias equals the name
          // wins. For example, with SUM(x) AS total in the select list, HAVING total > 5 becomes
          // SUM(x) > 5.
          for (FunctionDef aggregate : aggregates) {
            if (aggregate.hasAlias()) {
              if (StringUtils2.namesEqual(aggregate.getAlias(),
                  node.getName())) {
                isAggr = true;
                match = aggregate;
                break;
              }
            }
          }
        }

        if (isAggr) {
          // The copy is built only from the name, arguments and distinct flag, so it carries no
          // alias.
          node = new FunctionDef(match.getName(), match.getArguments(),
              match.isDistinct());
        } else if (isOuter()) {
          // For the outer query, any alias the resolved node carries is removed with
          // copyWithoutAlias.
          node = ColumnResolver.resolve(node, columns);
          if (node.hasAlias()) {
            node = copyWithoutAlias(node);
          }
        }
      }
    }

    return node;
  }

  @Override
  protected OrderItem rewriteOrderItem(OrderItem item)
      throws Exception {
    // Only ORDER BY items whose expression is a LeafNode are rewritten. A replacement item keeps
    // the direction, null order and collation.
    if (clause == ClauseType.ORDERBY
        && item.getExpression() instanceof LeafNode) {
      LeafNode original = (LeafNode) item.getExpression();
      LeafNode rewritten = rewriteExpr((LeafNode) item.getExpression());
      if (original != rewritten) {
        item = new OrderItem(rewritten, item.isDescending(),
            item.getNullOrder(), item.getCollation());
      }
    }

    return item;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  protected <T> CloneableList<T> rewriteList(CloneableList<T> list)
      throws Exception {
    CloneableList<T> out = new CloneableList<T>();
    boolean changed = false;

    for (T item : list) {
      if (item instanceof LeafNode) {
        LeafNode original = (LeafNode) item;
        LeafNode rewritten = rewriteExpr(original);
        // This is an identity test: rewriteExpr returns the same object when it changes nothing.
        changed = changed || original != rewritten;
        out.add((T) rewritten);
      } else if (item instanceof OrderItem) {
        OrderItem original = (OrderItem) item;
        OrderItem rewritten = rewriteOrderItem(original);
        if (original != rewritten) {
          // A null from rewriteOrderItem drops the item and still counts as a change.
          if (rewritten != null) {
            out.add((T) rewritten);
          }
          changed = true;
        } else {
          out.add(item);
        }
      } else {
        out.add(item);
      }
    }

    // When no element changed, the input list itself is returned, so an unchanged list keeps its
    // identity.
    if (changed) {
      return out;
    } else {
      return list;
    }
  }

  /**
   * Returns the node itself when it has no alias or is neither a NameItem nor an ExpressionItem.
   * Otherwise it builds an alias-free copy.
   */
  private static LeafNode copyWithoutAlias(LeafNode node) {
    LeafNode output = node;

    if (node.hasAlias()) {
      if (node instanceof NameItem) {
        NameItem name = (NameItem) node;
        output = new NameItem(name.getQualifier(), name.getName(),
            name.getDataType());
      } else if (node instanceof ExpressionItem) {
        ExpressionItem func = (ExpressionItem) node;
        output = new ExpressionItem((ExpressionNode) func.getExpression());
      }
    }

    return output;
  }
}
