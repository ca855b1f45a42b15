/*
 * Function call registered as _ROW_NUMBER_ that returns the current row number, requiring the
 * evaluation context to be a RowNumberContext.
 */
package TelveTra;

import java.util.List;

final class RowNumberColumn extends FunctionCall {
    public RowNumberColumn(FunctionDef function, List<Expression3> arguments) {
        super(function, "_ROW_NUMBER_", arguments);
    }

    @Override
    public Object handle(EvalContext context, PlanNode astNode) throws Exception {
        return ((RowNumberContext) context).getRowNumber();
    }
}
