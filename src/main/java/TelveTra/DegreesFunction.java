/*
 * Implements DEGREES: a null argument gives null, otherwise the numeric value is converted from
 * radians to degrees by multiplying by 180/π.
 */
package TelveTra;

public class DegreesFunction extends BaseFunction {
  public DegreesFunction() {
    super("DEGREES", 8, 1, 1);
  }

  @Override
  public Object evaluate(ContextHolder context, Object[] args) throws Exception {
    checkArgCount(args);
    if (isNullValue(args[0])) {
      return null;
    }
    return sharedContext.asNumber(args[0], 0.0D) * 57.29577951308232D;
  }
}
