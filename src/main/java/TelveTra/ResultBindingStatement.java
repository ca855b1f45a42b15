package TelveTra;

import java.sql.Types;
import java.util.Locale;
import java.util.Vector;

/**
 * Executes a binding query against a resultset
 */
class ResultBindingStatement extends JobBase {
    private ResultTable tableResult;
    private ColumnConverter[] columnConverters;

    /**
     * Steps run in order: initialize, preprocess, then applyResultInfo, which rewrites the query
     * before the command is built from it.
     */
    @Override
    public ConnectionHandle prepare() throws Exception {

        initialize();

        preprocess();

        applyResultInfo();

        // The command is built from the rewritten query, so it must come after applyResultInfo.
        command = new StatementCommand(connection, new StatementRequest(query, 1));

        return null; /** no need to return a connection handle **/
    };

    @Override
    protected void applyResultInfo() throws Exception {
        // resolve the target table of the statement
        if (query.getNode() != null) {
            String execTablePtr = query.getNode().getTableName();
            if (execTablePtr != null) {
                // escape the name
                execTablePtr = Identifiers.escape(execTablePtr);
                // redefine the identifier
                target = new ScopeNode(target.getCatalog(), target.getSchema(),
                        execTablePtr);

                // make sure the temp table store is ready when LastResultInfo is the target
                if (StringUtils2.equalsIgnoreCase("LastResultInfo#TEMP", execTablePtr)) {
                    TempTableStore tempTables = connection.getTempTables();
                    // The temp table store is initialized only when the LastResultInfo table is
                    // absent, so existing contents are kept.
                    if (!tempTables.hasTable("LastResultInfo#TEMP")) {
                        tempTables.initialize();
                    }
                }

                // Works on a clone so the original statement node does not get the new target.
                Statement2 newStmt = (Statement2) query.clone();

                /** apply the execution resource */
                newStmt.getNode().setTarget(target);

                query = newStmt;

                if (query.getValueClause() != null) {
                    // get the metadata context
                    TableInfo metadata = getTableInfo();
                    CloneableList<LeafNode> values = query.getValueClause().getItems();
                    int count = values.size();
                    // One slot per value column; entries stay null where no conversion applies,
                    // and formatParameter indexes this array by the same position.
                    columnConverters = new ColumnConverter[count];
                    // iterate through each column
                    tableResult = connection.getDatabase().getTableManager().getResultTable(target, true);
                    for (int i = 0; i < count; i++) {
                        LeafNode column = (LeafNode) values.get(i);
                        tableResult.addColumn(column);
                        // do not translate parameters
                        if (!column.isParameter() &&
                                column.getValue().getRawValue() instanceof String) {
                            if (metadata != null &&
                                    metadata.hasColumn(column.getName())) {
                                ColumnInfo2 metaColumn = metadata.
                                        getColumn(column.getName());
                                int dataType = metaColumn.getDataType();
                                // Other data types deliberately fall through with no converter.
                                switch (dataType) {
                                    case Types.DECIMAL:
                                    case Types.DOUBLE:
                                    case Types.FLOAT:
                                    case Types.TIMESTAMP:
                                    case Types.DATE:
                                        int format = metaColumn.getFormat();
                                        columnConverters[i] = new ColumnConverter(connection.getCulture(), connection.getTimeZone(),
                                                dataType, format);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    protected PlanNode createExecutor() throws Exception {
        TableManager manager = connection.getDatabase().getTableManager();

        TreeNode stmt = query.getNode();

        // An insert with a select copies query rows; an insert without one binds a single row of
        // values and parameters.
        if(stmt instanceof InsertNode) {
            if(((InsertNode)stmt).getSelect() != null) {
                // this is a binding statement

                // bind the rows of the query to the result
                return bindMemoryResults((InsertNode) stmt,
                (ResultTable) tableResult);
            } else {
                // bind the parameters to the result
                return bindParameters((InsertNode) stmt,
                (ResultTable) tableResult);
            }
        }else if(stmt instanceof CreateNode){
            manager.create((CreateNode)stmt);

            // Create, drop and truncate return an empty status-0 result instead of running through
            // the manager's command path.
            return new ResultBuilder(connection, null).withStatus(0).build();
        }else if(stmt instanceof DropNode){
            manager.drop((DropNode)stmt);

            return new ResultBuilder(connection, null).withStatus(0).build();
        }else if(stmt instanceof TruncateNode){
            manager.truncate((TruncateNode)stmt);

            return new ResultBuilder(connection, null).withStatus(0).build();
        }

        /** bind the dml statement target statement **/
        command = manager.prepare(new StatementRequest(query, executionMode, null, null));

        return manager.execute(command, arguments, options);
    };

    /*
     * This routine is for binding new parameters to an existing result
     */
    private PlanNode bindParameters(InsertNode stmt, ResultTable result)
            throws Exception {
        if (tableResult != null) {
            CloneableList<LeafNode> parameters = stmt.getValues();
            // allocate a vector to match the column count
            int parameterIndex = 0;
            // setSize fills every slot with null, so set(index, ...) works at any column position
            // and unbound columns stay null.
            Vector vec = new Vector(result.getColumnCount());
            vec.setSize(result.getColumnCount());
            // iterate through each parameter
            for (int i = 0; i < parameters.size(); i++) {
                LeafNode parameter = (LeafNode) parameters.get(i);
                // resolve the formal parameter name
                int index = result.indexOf(parameter.getName());

                // bind the value from the provided argument
                String value = null;

                if (parameter.isParameter()) {
                    // Placeholders take arguments in order; running out of arguments is an error
                    // naming the parameter.
                    if (parameterIndex >= arguments.size())
                        throw new ProcessingException("CDataStatement",
                                ErrorMessages2.format("Unable to bind the parameter: {0}.", new Object[] {
                                                    ((RangeValue) parameter.getExpression()).getName()}));
                    BoundParameter meta = (BoundParameter) arguments.get(parameterIndex++);

                    if (meta == null)
                        throw new ProcessingException("CDataStatement",
                                ErrorMessages2.format("Unable to bind the parameter: {0}.", new Object[] {
                                                    ((RangeValue) parameter.getExpression()).getName()}));

                    value = LiteralValue.toText(meta.getValue(), null, connection.getFormatSettings(),
                                                           Locale.getDefault());
                } else {
                    value = formatParameter(parameter, i);
                }

                // A null value is stored as the NULL_VALUE marker, not as Java null, so it can be
                // told apart from columns the insert did not set.
                vec.set(index, value == null ? DataConstants.NULL_VALUE : value);
            }
            // refresh the record
            result.addRow(vec);
        }

        // produce a done
        return new ResultBuilder(connection, null).withStatus(1).build();
    }

    /*
     * This routine is for binding the rows of a query to an existing result
     */
    private PlanNode bindMemoryResults(InsertNode stmt, ResultTable result)
            throws Exception {
        if (tableResult != null) {
            RowFilter from = (RowFilter) stmt.getSelect();
            PlanNode select = new QueryRunner().prepare(connection, new Statement2(from)).execute(arguments);
            while (select.next()) {
                // Select items are expanded again for every row; a marker item becomes every
                // column of its source.
                CloneableList<LeafNode> leafs = expandTempColumns((RowFilter) from);
                // compare the actual columns
                if (leafs.size() != result.getColumnCount()) {
                    throw ErrorMessages2.create("MemoryDbStatement",
                                           "The query column count doesn\'t match the column count in the #TEMP table",
                                           new Object[0]);
                }
                // allocate a vector to match the column count
                Vector vec = new Vector(result.getColumnCount());
                vec.setSize(result.getColumnCount());

                // iterate through the temp columns
                for (int i = 0; i < leafs.size(); i++) {
                    // Every value is read as VARCHAR text, whatever its source type.
                    vec.set(i, (String) select.getValue(i, Types.VARCHAR));
                }

                // refresh the record
                result.addRow(vec);
            }
        }

        // produce a done
        return new ResultBuilder(connection, null).withStatus(1).build();
    }

    /**
     * Looks up the metadata of the target table
     */
    private TableInfo getTableInfo()
    {
      String tableName = target.getTable();
      if (tableName != null) { // escape the name
        tableName = Identifiers.escape(tableName);
      }
      // make the call
      ColumnQueryOptions relOptions = new ColumnQueryOptions();
      // Only table columns are requested; synonyms and non-searchable columns are left out.
      relOptions.includeTableColumns = true;
      relOptions.includeSynonyms = false;
      relOptions.includeNonSearchable = false;
      try {
      return new TableInfo(connection.getColumns(target.getCatalog(),
              target.getSchema(), tableName, null, relOptions));
      } catch (Exception exception) {
        // A lookup failure is logged and gives null, so the caller skips conversion instead of
        // failing the statement.
        connection.log(1, LogLevels.DEFAULT,
                              StringUtils2.getMessage(exception));
    }
    return null;
  }
    /**
     * Use conversion routines to generate a raw value from a standard format value
     */
    private String formatParameter(LeafNode column, int index) throws Exception {
        LiteralValue value = column.getValue();
        Object rawValue = value.getRawValue();
        // check for null
        if (value.getValueType() == ValueType.NULL) {
            // convert a null to a null
            return null;
        } else if (rawValue instanceof String &&
            columnConverters[index] != null) {
                return columnConverters[index].
                    convert((String)rawValue);
        } else {
            // bind the value in standard format
            return value.format((String) null);
        }
    }

    private CloneableList<LeafNode> expandTempColumns(RowFilter from) throws Exception {
        // allocate a new vector of leafs
        CloneableList<LeafNode> leafs = new CloneableList<LeafNode>();
        // evaluate the temp tables for individual columns
        CloneableList<LeafNode> exclusions = from.getSelectItems();
        // iterate through the leafs, expand the marker node
        for (int i = 0; i < exclusions.size(); i++) {
            LeafNode exclusion = (LeafNode) exclusions.get(i);
            if (exclusion instanceof MarkerNode) {
                ColumnInfo2[] metadata = null;

                // Temp tables take their columns from the bound result table; other tables ask the
                // connection for column metadata.
                if (TreeWalker.isTempTable(from.getTableName())) {
                    metadata = tableResult.getColumns();
                } else {
                    ScopeNode execObject = from.getSource();
                    metadata = connection.getForeignKeys(execObject.getCatalog(), execObject.getSchema(), execObject.getTable());
                }
                // replace with the column array
                for (ColumnInfo2 info : metadata) {
                    // add the column name
                    leafs.add(new NameItem(info.getName()));
                }
            } else {
                // add the existing leaf
                leafs.add(exclusion);
            }
        }
        return leafs;
    }
};
