/*
 * Derives a column's decimal scale from the DataType and NumericScale arguments. Decimal, numeric,
 * double and float codes return the given scale, integer codes return 0, and any other case
 * returns null. prepare lazily builds an INTEGER result descriptor and caches it.
 */
package TelveTra;

class DecimalTypeInfo extends AbstractRequestHandler {

  private ResultValue typeInfoCache;

  @Override
  public Object handle(EvalContext plc, PlanNode expr) throws Exception {
    int type = -1, scale = -1;
    ArgumentList prsArgs = new ArgumentList(expr.getColumns());

    // 4 and 12 are the java.sql.Types codes for INTEGER and VARCHAR
    int idx = prsArgs.indexOf("DataType", null);
    if (idx > -1) {
      type = (Integer) expr.getValue(idx, 4);
    }
    idx = prsArgs.indexOf("NumericScale", null);
    if (idx > -1) {
      String value = (String) expr.getValue(idx, 12);
      // A missing or non-numeric scale becomes -1, which makes the result null.
      scale = StringUtils2.toInt(value, -1);
    }

    // For example, DataType 3 with NumericScale "2" returns 2, and DataType 4 with "2" returns 0.
    // The codes are DECIMAL 3, NUMERIC 2, DOUBLE 8, FLOAT 6, INTEGER 4, SMALLINT 5, BIGINT -5 and
    // TINYINT -6.
    if (scale > -1) {
      switch (type) {
        case 3:
        case 2:
        case 8:
        case 6:
          return scale;

        case 4:
        case 5:
        case -5:
        case -6:
          return 0;
      }
    }

    return null;
  }

  @Override
  public ResultValue prepare(EvalContext pc) throws Exception {
    // The descriptor is built once per handler instance, from the three values TypeDefaults
    // returns for type 4.
    if (typeInfoCache == null) {
      int[] m = TypeDefaults.resolve(pc.getSettings(), 4, null, null, null, false);
      typeInfoCache = new ResultValue(4, m[0], m[1], m[2]);
    }

    return typeInfoCache;
  }
}
