/*
 * Evaluates EXPR in two forms: with three arguments it applies a symbolic operator to two values
 * through OperatorEvaluator, otherwise it parses and evaluates a string expression and returns
 * non-string input unchanged.
 */
package TelveTra;

public class ExprFunction2 extends BuiltinFunction {
    /**
     * Reported by isDynamic; the no-argument constructor leaves it false.
     */
    private boolean accepted;

    public ExprFunction2() {

        this(false);
    }

    public ExprFunction2(boolean accepted) {
        super("EXPR", -99, 1, 3);
        this.accepted = accepted;
    }

    @Override
    public boolean isDynamic() {
        return this.accepted;
    }

    /**
     * Exact, case-sensitive match against the seven operator symbols; anything else, including an
     * empty string, throws.
     */
    public static ExprOperator toOperator(String op) throws Exception {
        if (op.equals("||")) {
            return ExprOperator.CONCAT;
        }
        if (op.equals("+")) {
            return ExprOperator.PLUS;
        }
        if (op.equals("-")) {
            return ExprOperator.MINUS;
        }
        if (op.equals("*")) {
            return ExprOperator.MULTIPLY;
        }
        if (op.equals("/")) {
            return ExprOperator.DIVIDE;
        }
        if (op.equals("%")) {
            return ExprOperator.MODULUS;
        }
        if (op.equals("&")) {
            return ExprOperator.BitwiseAND;
        }
        throw ErrorFactory.create("Function", ErrorFactory.format("Invalid expression syntax {0}.", new Object[]{op}), new Object[0]);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] params) throws Exception {
        checkArgCount(params);
        if (params.length == 3) {
            // A null operator becomes the empty string, which toOperator rejects.
            String opstr = params[0] != null ? params[0] + "" : "";
            ExprOperator op = toOperator(opstr);
            Value obj1;
            // Null arguments become typed NULL values so the evaluator decides how nulls
            // propagate.
            if (isNullValue(params[1])) {
                obj1 = new Value(ValueType.NULL, null);
            } else {
                obj1 = Value.of(params[1]);
            }
            Value obj2;
            if (isNullValue(params[2])) {
                obj2 = new Value(ValueType.NULL, null);
            } else {
                obj2 = Value.of(params[2]);
            }
            Value value = OperatorEvaluator.evaluate(op, obj1, obj2);
            if (value.getType() == ValueType.NULL) {
                return null;
            }
            return value.getValue();
        } else if (params[0] instanceof String) {
            String str = (String) params[0];
            // An empty string is returned as is rather than parsed.
            if (StringUtils2.isEmpty(str)) {
                return str;
            } else {
                try {
                    return ExprParser.parse(str).evaluate(null);
                } catch (ExpressionSyntaxException ex) {
                    String ptr = "";
                    // Builds a marker under the error: the string on its own line, then position
                    // minus one spaces and a caret, so position 5 puts the caret under the fifth
                    // character; a position of 0 or less leaves the marker empty.
                    if (ex.getPosition() > 0) {
                        ptr = ptr + StringUtils2.LINE_SEPARATOR + str + StringUtils2.LINE_SEPARATOR;
                        for (int i = 0; i < ex.getPosition() - 1; i++) {
                            ptr = ptr + " ";
                        }
                        ptr = ptr + "^";
                    }
                    throw ErrorFactory.create("Function", ErrorFactory.format("Invalid expression syntax {0}.", new Object[]{ptr}), new Object[0]);
                }
            }
        } else {
            return params[0];
        }
    }
}
