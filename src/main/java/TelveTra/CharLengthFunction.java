/*
 * Returns the char count of a String argument and hands any other argument to a new LengthFunction
 * with the same arguments.
 */
package TelveTra;

public class CharLengthFunction extends BaseFunction {

  public CharLengthFunction() {
    super("CHAR_LENGTH", 4, 1, 1);
  }


  @Override
  public Object evaluate(ContextHolder sources, Object[] args) throws Exception {
    checkArgCount(args);

    if (args[0] instanceof String) {
      return ((String) args[0]).length();
    } else {
      return new LengthFunction().evaluate(sources, args);
    }
  }
}
