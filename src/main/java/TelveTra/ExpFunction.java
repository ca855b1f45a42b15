/*
 * Computes EXP for exactly one argument: it is parsed as a float and e raised to that power is
 * returned as decimal text. A wrong argument count or text that cannot be parsed raises an error.
 */
package TelveTra;

public class ExpFunction extends ArgumentsCommand implements ScalarFunction {

  public String buildCommand(String[] args) throws ProcessingException {
    if (args.length != 1) {
      throw FunctionMessages.formatError("EXP", "You must set one parameter.", new Object[0]);
    }
    
    float[ ] result = new float[]{ 0 };
    if (!NumberUtils2.tryParseFloat(args[0], result)) {
      NumberUtils2.throwCastToFloatError("EXP", args[0]);
    }

    return Math.pow(Math.E, result[ 0 ]) + "";
  }
  
}
