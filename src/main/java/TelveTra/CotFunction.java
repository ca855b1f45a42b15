/*
 * Evaluates COT: null stays null, otherwise the argument is converted to double and cos/sin is
 * returned through asFiniteNumber.
 */
package TelveTra;

public class CotFunction extends BuiltinFunction {
    public CotFunction() {
        super("COT", 8, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        checkArgCount(args);
        if (isNullValue(args[0])) {
            return null;
        } else {
            double s = CotFunction.sharedContext.toDouble(args[0], 0d);
            return asFiniteNumber(Math.cos(s) / Math.sin(s));
        }
    }
}
