package TelveTra;

public abstract interface ScanFactory {
  /**
   * Builds a scan node for the plan node within the given scope.
   */
  public abstract ScanNode create(PlanNode plan, ScopeNode scope, ConversionContext context) throws Exception;
}
