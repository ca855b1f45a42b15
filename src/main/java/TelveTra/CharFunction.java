/*
 * Implements CHAR for one argument: a null argument yields null, an integer code from 0 to 255
 * yields that single character, and anything else yields null.
 */
package TelveTra;

public class CharFunction extends BaseFunction {
  public CharFunction() {
    super("CHAR", 12, 1, 1);
  }

  @Override
  public Object evaluate(ContextHolder context, Object[] args) throws Exception {
    checkArgCount(args);
    if (isNullValue(args[0])) {
      return null;
    }
    int code = sharedContext.asInteger(args[0], -1);
    return code >= 0 && code <= 255 ? "" + (char)code : null;
  }
}
