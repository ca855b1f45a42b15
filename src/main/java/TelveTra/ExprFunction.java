package TelveTra;

import java.util.List;

/**
 * Represents a wrapper function to map a special expression.
 */
final class ExprFunction extends FunctionCall {

    // =========================================================================
    // variables
    // =========================================================================

    /** the prepared result value */
    private ResultValue cached;

    // =========================================================================
    // constructor
    // =========================================================================

    /**
     * Creates a new function for mapping the specified function.
     *
     * @param function the function to wrap.
     * @param vals the parameter list with expression values.
     */
    public ExprFunction( FunctionDef function,
      List<Expression3> vals ) {

        super( function, "EXPR", vals );
    }

    // =========================================================================
    // methods
    // =========================================================================

    /**
     * Prepares column information for specified result value.
     *
     * @param context the context to prepare for.
     *
     * @return the column information.
     */
    @Override
    public ResultValue prepare( EvalContext context )
      throws Exception {

        // The type information is computed on the first call and then reused for every later
        // context.
        if ( cached == null ) {
          // get column type
          int oid = -99;
          // Column information known for the wrapped function takes priority over any type derived
          // from the arguments.
          ColumnInfo2 info =
            context.getColumnInfo( (LeafNode) function );
          // When there is no column information and the argument count is neither 1 nor 3, the
          // type stays at -99.
          if ( info != null )
            oid = info.getType();
          else {
            // get arguments count
            int argsCount = getArgCount();

            // check well-defined type via operator
            if ( argsCount == 3 ) {
              // With three arguments, the first is the operator name and the other two are its
              // operands.
              String opName = (String)getArg( 0 ).handle( context, null );
              ExprOperator op = ExprFunction2.toOperator( opName );
              // The CONCAT result type is fixed at 12, whatever the operand types are.
              if ( op == ExprOperator.CONCAT )
                oid = 12;
              else {
                // resolve type from both operands
                ResultValue val1 =
                  getArg( 1 ).prepare( context );
                ResultValue val2 =
                  getArg( 2 ).prepare( context );
                // For other operators, StateTable gives the type for the pair of operand types.
                oid = StateTable.lookup( val1.type,
                  val2.type );
              }
            }
            else
            if ( argsCount == 1 ) {
              // take the type of the single argument
              ResultValue val = getArg( 0 ).prepare( context );
              // A single argument passes its own prepared type straight through.
              oid = val.type;
            }
          }

          // compute information
          int[] values = TypeDefaults.resolve( context.getOptions(),
            oid, null, null, null, false );

          // cache information
          cached = new ResultValue( oid, values[ 0 ],
            values[ 1 ], values[ 2 ] );
        }
        // handle() calls this on every evaluation, and all of them share this cached result.
        return cached;
    }

    /**
     * Handles function call and converts the result.
     *
     * @param context the request context.
     * @return the converted value.
     * 
     */
    @Override
    public Object handle( EvalContext context, PlanNode style )
        throws Exception {

        // get result
        Object result = super.handle( context, style );

        // get information value
        ResultValue info = prepare(
          context );

        // convert value
        return context.getConverter().convert( result, info.type,
          info.scale, null );
    }
}
