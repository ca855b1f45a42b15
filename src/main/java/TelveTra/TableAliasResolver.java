package TelveTra;

import java.util.List;

/**
 * Resolver to set the table alias into the columns tree.
 */
final class TableAliasResolver extends TreeResolver {

    // =========================================================================
    // constructor
    // =========================================================================

    /**
     * Creates a new table alias resolver.
     * 
     * @param context the resolve context. 
     * @param errors the list of occurring exception.
     */
    public TableAliasResolver( ResolveContext context, 
      List<Exception> errors ) {

        super( ResolveStep.ResolveTableAlias, 
          context, errors );
    }

    // =========================================================================
    // implementation
    // =========================================================================

    @Override
    protected void visit( TreeNode node ) {

        // resolve the aliases
        AliasResolver op = new AliasResolver( null, errors, ClauseKind.ORDERBY );
        // Only ORDER BY aliases are resolved here, and the node must be a RowFilter.
        op.resolve( (RowFilter)node, context );
    }

    @Override
    protected boolean check( TreeNode node ) {

        // This step runs only on nodes that isResolvable accepts.
        return isResolvable( node );
    }

}
