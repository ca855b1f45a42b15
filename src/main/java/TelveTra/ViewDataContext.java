/*
 * Presents user-defined views, each a name paired with query text, as tables of a single schema.
 * Subclasses supply the name and query arrays through ensureLoaded, which getColumnNames,
 * getColumns and wrapNested call first, and decide privileges in checkPrivilege. getColumns
 * derives a view's columns by parsing its query and planning it on the data source. It copies
 * those columns under the view's catalog, schema and table names and caches the result per view.
 * wrapNested replaces a reference to a view with a nested scope over the parsed select query.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract class for user defined view data contexts.
 */
abstract class ViewDataContext extends DataContext {
  /**
   * Entry i names the view whose query is viewQueries[i]. Neither array is assigned in this class.
   */
  protected String[] columnNames;
  protected String[] viewQueries;
  /**
   * Created on first use with one slot per view; each slot stays null until that view's columns
   * are built.
   */
  protected FieldDefinition[][] columnCache;
  protected ConnectionHolder dataSource;
  protected String schema;
  protected boolean loaded;

  public ViewDataContext(ConnectionHolder dataSource) {
    this.dataSource = dataSource;
  }

  @Override
  public void setSchema(String schema) {
    this.schema = schema;
  }

  @Override
  public String[] getColumnNames(String userName)
      throws Exception {
    ensureLoaded();
    return columnNames;
  }

  @Override
  public FieldDefinition[] getColumns(String catalogName,
      String schemaName, String tableName) throws Exception {
    ensureLoaded();

    // An empty table name, a schema other than this context's, or an unknown view name all give
    // null rather than an error.
    if (StringUtils2.isEmpty(tableName)) {
      return null;
    }

    if (!StringUtils2.namesEqual(schemaName, schema)) {
      return null;
    }

    int index = StringUtils2.indexOf(
        columnNames, tableName);
    if (index < 0) {
      return null;
    }

    // Sized from columnNames at first use, and later lookups index into it by the same view
    // position.
    if (columnCache == null) {
      columnCache = new FieldDefinition[columnNames.length][];
    }

    FieldDefinition[] columns = columnCache[index];
    if (columns == null) {
      FieldDefinition[] viewColumns = retrieveViewColumns(viewQueries[index]);
      columns = new FieldDefinition[viewColumns.length];

      // With IgnoreCase on, the catalog, schema, table and column names written into the copies
      // are case-folded.
      boolean ignoreCase = dataSource.getBoolean("IgnoreCase", false);
      if (ignoreCase) {
        catalogName = StringUtils2.foldCase(catalogName);
        schemaName= StringUtils2.foldCase(schemaName);
        tableName = StringUtils2.foldCase(tableName);
      }

      for (int i = 0; i < viewColumns.length; i++) {
        FieldDefinition column = viewColumns[i];

        String name = column.getColumnName();

        if (ignoreCase) {
          name = StringUtils2.foldCase(name);
        }

        // Each copy keeps the type, size, nullability and other attributes from the query's
        // column. It uses the view's table name for both table fields and the column name for both
        // name fields.
        columns[i] = FieldDefinition.copyOf(column,
            column.getDataType(), catalogName, schemaName, tableName,
            tableName, name, name,
            column.getTypeName(), column.getColumnSize(), column.getPrecision(),
            column.getScale(), column.getNullable(),
            column.isAutoIncrement(), column.isReadOnly(),
            column.isKey(), column.isUnique(),
            column.getDescription(), column.isHidden(),
            column.getDefaultValue(), column.isCaseSensitive(),
            column.getExtraInfo());
      }

      // Cached after the first build, so a later change to IgnoreCase does not affect a view
      // already cached.
      columnCache[index] = columns;
    }

    return columns;
  }

  @Override
  public ScopeNode wrapNested(ScopeNode node,
      boolean dbo) throws Exception {
    ensureLoaded();

    // dbo skips the schema check, so a matching view name is expanded whatever schema the
    // reference names.
    if (dbo || StringUtils2.namesEqual(node.getSchemaName(),
        schema)) {
      int index = StringUtils2.indexOf(
          columnNames, node.getTableName());
      if (index >= 0) {
        Statement2 query = parseViewQuery(viewQueries[index]);

        // Keeps the reference's alias, join, hint, location and options, and prefixes the table
        // name with NESTED_QUERY.
        return new ScopeNode(node.getCatalogName(), node.getSchemaName(),
            "NESTED_QUERY" + node.getTableName(), node.getAlias(), node.getJoinType(),
            node.getJoinCondition(), query.getSelectQuery(), node.getIndexHint(),
            node.getLocation(), node.getOptions());
      }
    }

    return node;
  }

  @Override
  public boolean isLoaded() {
    return loaded;
  }

  @Override
  public boolean checkSelect(String user, RowFilter filter)
      throws Exception {
    // Select, insert and delete map to operation codes 0, 1 and 2; delete passes no filter.
    return checkPrivilege(0, user, filter);
  }

  @Override
  public boolean checkInsert(String user, RowFilter filter)
      throws Exception {
    return checkPrivilege(1, user, filter);
  }

  @Override
  public boolean checkDelete(String user)
      throws Exception {
    return checkPrivilege(2, user, null);
  }

  /**
   * Ensure the view data context is loaded.
   * 
   * @throws Exception
   */
  protected abstract void ensureLoaded() throws Exception;

  /**
   * Check specific privilege
   * 
   * @param operation
   *          the operation
   * @param user
   * @param filter
   * @return
   * @throws Exception
   */
  protected abstract boolean checkPrivilege(int operation, String user, RowFilter filter)
      throws Exception;

  /**
   * Opens the context.
   * 
   * @throws Exception
   */
  public void open() throws Exception {
  }

  /**
   * Retrieves the row type of a customized view.
   * 
   * @param viewQuery
   * @return the row type
   * @throws Exception
   */
  private FieldDefinition[] retrieveViewColumns(
      String viewQuery) throws Exception {
    PlanNode plan = null;
    CachedQueryHandler queryHandler = null;
    // Parsing comes before the reference check, so a malformed or non-select query fails with a
    // ViewDefinition error first.
    Statement2 query = parseViewQuery(viewQuery);

    List<DataContext> list = new ArrayList<DataContext>();
    list.add(this);

    // A view query that refers to another user-defined view is rejected, so column retrieval never
    // expands a view within a view.
    ViewReferenceVisitor visitor = new ViewReferenceVisitor(true, false);
    visitor.visit(list, query);
    if (visitor.containsViews()) {
      throw ErrorMessages2.create(
          "CustomizedSchemaDataContext",
          "The query \"{0}\" is an invalid user defined view's query. The query contains other user defined views.",
          new Object[] { viewQuery });
    }

    try {
      // The query is prepared and planned only to read the plan's output columns. A
      // ProcessingException is rewrapped with this context's message and the cause.
      queryHandler = new CachedQueryHandler();
      queryHandler.setConnection(dataSource);
      queryHandler.setStatement(query);
      queryHandler.setExecutionMode(1);
      queryHandler.prepare();
      queryHandler.setFetchMode(2);
      plan = queryHandler.buildPlan(new PlanOptions());
      return FieldDefinition.of(plan.getColumns());
    } catch (ProcessingException e) {
      throw ErrorMessages2.create(
          "CustomizedSchemaDataContext",
          "Retrieving view columns failed.", e, new Object[0]);
    } finally {
      // Plan and handler are closed in that order on success or failure; either may still be null
      // if an early step failed.
      if (plan != null) {
        plan.close();
      }

      if (queryHandler != null) {
        queryHandler.close();
      }
    }
  }

  /**
   * Parses and translate the query to customized form.
   * 
   * @param viewQuery
   * @return the result query
   * @throws Exception
   */
  private Statement2 parseViewQuery(String viewQuery)
      throws Exception {
    // Null query text is an error rather than an empty view.
    if (viewQuery == null) {
      throw ErrorMessages2.create("ViewDefinition",
          "The defined query is null.", new Object[0]);
    }

    Statement2 query = Statement2.parse(viewQuery);
    // Parse errors come back in the statement's error field rather than being thrown, so they are
    // turned into an exception here with the query text.
    if (query.error != null) {
      throw ErrorMessages2.create("ViewDefinition",
          "Invalid view query. Query:{0}, Error:{1}", new Object[] { query
              .getText(), StringUtils2.errorMessage(query.error) });
    }

    // Only select statements may define a view, and wrapNested relies on getSelectQuery being
    // non-null.
    if (query.getSelectQuery() == null) {
      throw ErrorMessages2.create("ViewDefinition",
          "The view query must be a select query. Query:{0}.", new Object[] { query
              .getText() });
    }

    return query;
  }
}
