package TelveTra;

import java.util.List;

/**
 * Modulus operator for database expressions.
 */
final class ModuloFunction extends FunctionCall {
    private ResultValue cachedResult2;

    /**
     * Creates a new instance of this node.
     */
    public ModuloFunction(FunctionDef def, List<Expression3> arguments) {
        super(def, "MOD", arguments);
    }

    @Override
    public ResultValue prepare(EvalContext context) throws Exception {
        if (this.cachedResult2 == null) {
            // Argument types are resolved only once. The cached result is reused on every later
            // prepare, even if the context changes.
            int firstType = getArg(0).prepare(context).type;
            int secondType = getArg(1).prepare(context).type;
            int intermediateType = -99;

            // The first matching rule wins: 8, then 6, then -5 if either side has that type. Type
            // 5 applies only when both sides match; 4 applies when each side is 4 or 5.
            if (firstType == 8 || secondType == 8) {
                intermediateType = 8;
            } else if (firstType == 6 || secondType == 6) {
                intermediateType = 6;
            } else if (firstType == -5 || secondType == -5) {
                intermediateType = -5;
            } else if (firstType == 5 && secondType == 5) {
                intermediateType = 5;
            } else if ((firstType == 4 || firstType == 5) && (secondType == 4 || secondType == 5)) {

                intermediateType = 4;
            }

            // -99 means no rule matched, so MOD rejects this pair of argument types.
            if (intermediateType == -99) {
                throw ErrorMessages2.formatError("Formula", "Invalid MOD expression.");
            }

            int[] resolved = TypeDefaults.resolve(context.getSession(), intermediateType, null, null, null, false);
            this.cachedResult2 = new ResultValue(intermediateType, resolved[0], resolved[1], resolved[2]);
        }
        return this.cachedResult2;
    }
}
