/*
 * A constant and SQL type pair whose type is set to 3 after the base constructor runs.
 */
package TelveTra;

public class ParamPair extends BasePair {
  public ParamPair(Object constant, Object sqlType) {
    super(constant, sqlType);
    setType(3);
  }
}
