/*
 * Rewrites GROUP BY or ORDER BY entries of a query body so that a bare name equal to a select
 * item's alias is replaced by that select item's expression. visit walks both sides of compound
 * queries, registers the body's symbols, puts the aliased select items into the shared
 * ReferenceMatcher, and then runs NodeRewriter over each clause entry. The matcher decides which
 * nodes are swapped. Its item list is replaced on every visit, so setSortItems must run before any
 * rewrite.
 */
package TelveTra;

import java.util.List;

final class AliasResolver extends ScopeVisitor
{
   /**
    * Selects which clause visit rewrites; for any other kind, symbols are registered but no clause
    * is changed.
    */
   private final ClauseKind kind;
   private final ReferenceMatcher matcher;
   public AliasResolver(ScopeVisitor parent, List<Exception> errors, ClauseKind kind)
   {
      super(parent, errors);
      this.kind = kind;
      this.matcher = new ReferenceMatcher(this.kind);
   }


   @Override
   public void visit(TreeNode container, ResolveContext context) throws Exception {
      // Only scope bodies are handled; compound queries reach the next branch only because they
      // are scope bodies too.
      if (!(container instanceof ScopeBody)) {
         return;
      }
      else if (container instanceof CompoundQueryNode) {
         this.visit(((CompoundQueryNode) container).getLeft(), context);
         this.visit(((CompoundQueryNode) container).getRight(), context);
         return;
      }
      ContainerNode bodyScope1 = (ContainerNode) container;
      if (bodyScope1.getFromClause() == null) {
         return;
      }
      // Symbols are registered before the empty-clause checks, so a body with a FROM clause gets
      // them even when nothing is rewritten.
      container.accept(new SymbolRegistrar(this, this.errors, context));
      if (this.kind == ClauseKind.GROUPBY && bodyScope1.getGroupBy().size() == 0) {
         return;
      }
      if (this.kind == ClauseKind.ORDERBY && bodyScope1.getOrderBy().size() == 0) {
         return;
      }
      // Only select items with an alias can be targets; for SELECT a+b AS s ... ORDER BY s, this
      // list holds the a+b item.
      CloneableList<LeafNode> leaves = new CloneableList<LeafNode>();
      for (LeafNode leaf : bodyScope1.getSelectItems()) {
         if (leaf.hasAlias()) {
            leaves.add(leaf);
         }
      }

      this.matcher.setSortItems(leaves);
      if (this.kind == ClauseKind.GROUPBY) {
         CloneableList nodeVector = bodyScope1.getGroupBy();
         for (int i = 0; i < nodeVector.size(); ++i) {
            ChildNode newNode = NodeRewriter.rewrite((ChildNode) nodeVector.get(i), null, this.matcher);
            // The slot is replaced only when the rewriter returned a different node, so unmatched
            // entries keep their identity.
            if (newNode != nodeVector.get(i)) {
               nodeVector.set(i, newNode);
            }
         }

         // The rewritten list is stored back together with the unchanged HAVING clause.
         bodyScope1.setGroupBy(nodeVector, bodyScope1.getHaving());
      }

      if (this.kind == ClauseKind.ORDERBY) {
         CloneableList orderVector = bodyScope1.getOrderBy();
         for (int i = 0; i < orderVector.size(); ++i) {
            OrderItem order = (OrderItem) orderVector.get(i);
            ChildNode node = order.getExpression();
            ChildNode newNode = NodeRewriter.rewrite(node, null, this.matcher);
            if (newNode != node) {
               // The OrderItem is rebuilt around the new expression and keeps the original
               // direction, null ordering and collation.
               orderVector.set(i, new OrderItem(newNode, order.getDirection(), order.getNullOrdering(), order.getCollation()));
            }
         }

         bodyScope1.setOrderBy(orderVector);
      }

   }

   class ReferenceMatcher implements NodeMatcher
   {
      private CloneableList<LeafNode> sortItems;
      private final ClauseKind kind;

      public void setSortItems(CloneableList<LeafNode> sortItems)
      {
         this.sortItems = sortItems;
      }

      public ReferenceMatcher(ClauseKind kind) {
         this.kind = kind;
      }

      /**
      * Called to determine whether a child node refers to the alias of one of the
      * select items.
      */
      @Override
      public boolean matches(ChildNode context, ChildNode node)
      {
         boolean matches = false;

         // Because && binds tighter than ||, GROUP BY matches a name only when node is null, while
         // ORDER BY matches a name with any node; aliases compare ignoring case.
         if (context instanceof NameItem && ((node == null) && (kind == ClauseKind.GROUPBY) || (kind == ClauseKind.ORDERBY)))
         {
            String alias = ((NameItem)context).getName();
            for (LeafNode retItem : this.sortItems)
            {
              if (StringUtils2.equalsIgnoreCase(retItem.getAlias(), alias))
              {
                 matches = true;
                 break;
              }
            }
         }

         return matches;
      }

      /**
      * If a node matches (as determined by matches()), the reference is replaced
      * with a copy of the aliased select item without its alias.
      */
      @Override
      public ChildNode resolve(ChildNode context, ChildNode node)
      {
         // The cast relies on matches() having accepted context; the first item whose alias
         // matches is copied, and an unmatched name is returned unchanged.
         String alias = ((NameItem)context).getName();
         for (LeafNode retItem : sortItems)
         {
            if (StringUtils2.equalsIgnoreCase(retItem.getAlias(), alias))
            {
               return new SelectItemBuilder().from(retItem).alias((String) null).build();
            }
         }

         return context;
      }
   }
}
