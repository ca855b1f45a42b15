package TelveTra;

import java.util.List;

/**
 * Resolver step for DISTINCT in the query tree.
 */
final class DistinctValidator extends TreeResolver {

    // =========================================================================
    // constructor
    // =========================================================================

    /**
     * Creates a resolver step for DISTINCT.
     * 
     * @param context the resolving context.
     * @param errors the list of occuring errors.
     */
    public DistinctValidator( ResolveContext context,
      List<Exception> errors ) {

        super( ResolveStep.Distinct, context, errors );
    }

    // =========================================================================
    // methods
    // =========================================================================

    @Override
    protected void visit( TreeNode node ) {

        // chain the resolvers
        ColumnResolver p1 = new ColumnResolver( null, errors );
        // The resolvers are chained from distinct to join to column. The column resolver ends the
        // chain with null.
        JoinResolver p2 = new JoinResolver( p1, errors );

        // call distinct operation
        DistinctResolver op = new DistinctResolver( p2, errors, true );
        // The node must be a RowFilter. Any other node type fails here with a ClassCastException.
        op.resolve( (RowFilter)node, context );
    }

    @Override
    protected boolean check( TreeNode node ) {

        // get information of the sql tree
        DistinctDetector cycle = new DistinctDetector();

        try {
            // Traversal errors are collected rather than thrown. The result then reflects whatever
            // was found before the failure.
            node.accept( cycle );
        }
        catch( Exception e ) {
            errors.add( e );
        }

        return cycle.isFound();
    }
}
