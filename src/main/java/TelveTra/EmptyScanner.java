/*
 * Scanner with a column schema but no underlying source. Each openScan returns a new
 * ResultPlanNode over a null input with the scanner's fields, and close has nothing to release.
 */
package TelveTra;

final class EmptyScanner extends ScannerBase
{

  public EmptyScanner(ColumnInfo2[] schema)
  {
    super(null, schema);
  }

  @Override
  public void close()
  {
  }

  @Override
  public PlanNode openScan() throws Exception
  {
    return new ResultPlanNode(context, null, fields);
  }

}
