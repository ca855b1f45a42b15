/*
 * Specializes QueryHandlerBase so that a statement's plan can be reused. resolveCachedMetadata
 * fills in column details for the FROM tables, and cacheResult stores each built plan in the
 * connection cache under the alias and statement. executeCachedQuery reruns the held plan when the
 * SQL text is unchanged. expandAsterisks rewrites the statement in place, folds constant criteria
 * and marks statements that cannot return rows; it reports whether anything changed.
 */
package TelveTra;

import java.util.Hashtable;

class CachedQueryHandler extends QueryHandlerBase {

  @Override
  protected void ensureTableLoaded() throws Exception {
    if (context.isTableLoaded()) {
      return;
    }

    rebuildStateTable();
  }


  @Override
  protected void resolveCachedMetadata() throws Exception {
    super.resolveCachedMetadata();

    if (mode.isPassThrough()) {
      return;
    }

    StatementResolver.resolve(this, statement.getSelect());

    // nothing to resolve when none of these parts is present
    if (statement.getFilter() == null && statement.getGroupBy() == null && statement.getHaving() == null
      && statement.getOrderBy() == null && statement.getAggregates() == null && statement.getWindow() == null)
    {
      return;
    }

    // analyze the statement to determine column types
    StatementAnalyzer analyzer = new StatementAnalyzer(connection);
    analyzer.analyze(statement);

    PlanContext qs = getPlanContext();

    Hashtable tableColumns = new Hashtable<>();

    // find the first table plan context
    while (qs != null) {
      // Walks up from the current plan context; only the first TablePlanContext found triggers the
      // lookup, and the break below stops after it, leaving tableColumns empty if none exists.
      if (! (qs instanceof TablePlanContext)) {
        qs = qs.getParent();
        continue;
      }

      // found one, so look up the columns of every table in the FROM clause
      try {
        // Lookups go through a fresh TablePlanContext, so the context found above serves only as a
        // gate; any exception ends the lookup and keeps the columns gathered so far.
        TablePlanContext columnBuilder = new TablePlanContext(connection, null);
        CloneableList scopeList = TreeWalker.collectScopes(statement.getFrom());
        if (scopeList != null) {
          for (ScopeNode scope : (CloneableList<ScopeNode>) scopeList) {
            ColumnInfo2[] cols =
              columnBuilder.getColumns(scope.getCatalog(), scope.getSchema(), scope.getName(), (String) null);

            if (cols != null) {
              // Keyed by table name alone; Hashtable.put replaces, so a later scope with the same
              // name overwrites an earlier one.
              tableColumns.put(scope.getName(),
                new ColumnSet(cols));
            }
          }
        }
      } catch (Exception e) {
      }

      break;
    }

    // apply the collected column information to the statement
    ColumnRewriter columnRewriter = new ColumnRewriter(connection, tableColumns);
    columnRewriter.rewrite(statement);
  }


  @Override
  protected PlanNode cacheResult(PlanNode s) throws Exception {
    PlanNode cachePlan = super.cacheResult(s);

    connection.getCache().put(alias, statement, cachePlan);

    return cachePlan;
  }


  @Override
  protected PlanNode executeCachedQuery() throws Exception {
    int offset = getOffset();

    PlanContext qs = getPlanContext();

    // reuse the existing plan if it was built for the same statement
    if (plan != null && cachedResult != null
      && StringUtils2.isSame(plan.getRequest().getStatement().getSql(),
                                this.statement.getSql()))
    {
      // Reuse needs both a held plan and a cachedResult, and SQL text that StringUtils2.isSame
      // accepts as matching the current statement.
      return qs.execute(plan, arguments, offset);
    }

    // otherwise build a new plan
    PlanRequest request = new PlanRequest(this.statement, getParameters(), null, null);

    // Metadata is attached to the request only when EnableCachedQueryMetadata is set; it defaults
    // to off.
    if (context.getOption(Expression.EnableCachedQueryMetadata, false)) {
      Hashtable params = new Hashtable<>();
      params.put("DataMetadata", getDataMetadata());

      request.setProperties(params);
    }

    // Storing the new plan in the field is what lets the next call take the reuse branch above.
    plan = createPlan(qs, request);

    return qs.execute(plan, arguments, offset);
  }


  @Override
  public boolean expandAsterisks() throws Exception {
    boolean altered = false;

    if (statement.getFilter() != null) {
      TreeWalker.collectFilterScopes(statement.getFilter());
    }

    // Captured before prepare and the rewrites so that the reference comparison further down can
    // tell whether FROM was replaced.
    FromClause from1 = statement.getFrom();

    prepare(statement);

    // expand column names?
    boolean expandAliasWildcards =
        alias != null
      && ! StringUtils2.isEmpty(alias.getName())
      && ! alias.isExpanded()
      && connection.getOption(Expression.ExpandAsteriskColumn, false)
      && ! mode.isPassThrough();

    if (expandAliasWildcards) {
      ScalarStmt stmt1 = AsteriskExpander.expand(statement, this);

      if (! stmt1.equals(statement)) {
        altered = true;

        updateStatement(stmt1);
      }
    }

    // evaluate the criteria now?
    if (shouldEvaluateCriteria()) {
      ConstantValue vnode1 = statement.getFilter().getCriteria().evaluate();

      // Only a BOOLEAN constant is acted on; any other type leaves the criteria and resultState as
      // they were.
      if (vnode1.getType() == ValueType.BOOLEAN) {
        if (! vnode1.getBoolean(true)) {
          // result of evaluation is false
          resultState = 2;
        } else {
          // result of evaluation is true, so ignore criteria
          statement.getFilter().setCriteria((RefNode) null);

          // resave the altered statement
          updateStatement(statement);

          altered = true;
        }
      }
    }

    // no point running if we know we can't return anything
    if (statement.getFilter() != null) {
      if (statement.getFilter().getLimitCount() == 0) {
        resultState = 2;
      }
    }

    if (from1 != statement.getFrom()) {
      altered = true;

      // FROM changed, so rebuild the state table
      rebuildStateTable();
    }

    // The base class always runs, even when nothing changed here, and its answer is OR-ed in.
    altered |= super.expandAsterisks();

    return altered;
  }


  @Override
  public boolean hasResultSet() {
    boolean allow1 = connection.getOption(Expression.SupportNoTableQuery, false);

    // Returns false only when the handler is not pass-through, SupportNoTableQuery is off, and the
    // filter has no table or one that TreeWalker.isNoTable accepts by name.
    if (! mode.isPassThrough()
      && ! allow1
      && statement.getFilter() != null
      && (
           statement.getFilter().getTable() == null
        || TreeWalker.isNoTable(statement.getFilter()
             .getTable().getName())))
    {
      return false;
    } else {
      return true;
    }
  }


  /**
   * Folding is attempted only when AllowEvaluateCriteria is on (default true), criteria are
   * present, the filter's table has no outer reference, and the criteria report themselves
   * constant.
   */
  private boolean shouldEvaluateCriteria() {
    if (! connection.getOption(Expression.AllowEvaluateCriteria, true)) {
      return false;
    }

    RowFilter stmt = statement.getFilter();

    if (stmt == null || stmt.getCriteria() == null) {
      return false;
    }

    if (stmt.getTable() != null && stmt.getTable().getReference() != null
      && stmt.getTable().getReference().isOuterReference()) {
      return false;
    }

    return stmt.getCriteria().isConstant();
  }
}
