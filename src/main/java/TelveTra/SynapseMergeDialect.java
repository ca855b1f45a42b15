/*
 * Adapts the SQL Server dialect to Azure Synapse: it reports merge support without transactions,
 * switches the key mode before inserts that have several key columns, and merges one table into
 * another with generated MERGE statements. Merges of over 1020 columns are refused, and those of
 * over 510 columns are split into an update statement and an insert statement. The default catalog
 * and schema are read in two steps, first the property names from sys_options, then their values
 * from sys_connection_properties.
 */
package TelveTra;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class SynapseMergeDialect extends SqlServerDialect {

	
	/**
	 * Returns true for any non-empty driver string that contains synapse in any letter case.
	 */
	public static boolean isSynapseDriver(String driverString) {
		return !StringUtils2.isNullOrEmpty(driverString) &&
				(StringUtils2.containsIgnoreCase(driverString, "synapse") ||
				 StringUtils2.containsIgnoreCase(driverString, "cdata.jdbc.azuresynapse.AzureSynapseDriver"));
	}
	
    public SynapseMergeDialect(ConnectionMetadata parent) {
        super(parent);
    }
    
    @Override
    public DialectCapabilities getCapabilities() {
    	DialectCapabilities caps = super.getCapabilities();
        // Adjusts the capabilities object returned by SqlServerDialect in place.
        caps.supportsTransactions = false;
        caps.supportsMerge = true;
        return caps;
    }
    
    @Override
    public InsertResult insertRows(PlanNode inPlan, ScopeNode tableName, ConversionContext context) throws Exception {
        // Counts key columns of the incoming plan; with two or more, a keyMode of 0 becomes 1 on
        // the shared context, so executeMerge later builds its ON clause from context.keyColumns.
        // Example: keys id and region with keyMode 0 give keyMode 1.
        int conditions = 0;
        ColumnInfo2[] columnsAll = inPlan.getColumns();
        if (columnsAll != null) {
            for (ColumnInfo2 column : columnsAll) {
                if (column.isKey()) {
                    conditions++;
                }
            }
        }
        if (conditions > 1 && context.keyMode == 0) {
        	context.keyMode = 1;
        }
        return super.insertRows(inPlan, tableName, context);
    }
    
    @Override
	public String getDialectName() {
		return "CDATASynapse";
	}

    @Override
	protected SqlWriter createWriter() {
		return new SqlServerWriter(this, true, true);
	}
    
    @Override
	public void mergeTempTable(ScopeNode targetScope, ScopeNode mergeScope, ConversionContext context) throws Exception {
		final String mergeError = "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].";

		// Both names must be present; with either missing there are no real names to report, so
		// UNKNOWN fills both slots.
		if (targetScope == null || StringUtils2.isNullOrEmpty(targetScope.getTable())
				|| mergeScope == null || StringUtils2.isNullOrEmpty(mergeScope.getTable())) {

			throw DialectErrors.error(getDialectName(), mergeError,
					new Object[] {"UNKNOWN", "UNKNOWN", "Both the source table name and the temp table name are required."});
		}

		Exception schemaError = null;
		ColumnInfo2[] columns = null;

		// The table named by mergeScope, each part normalized, is the MERGE INTO destination; the
		// columns come from targetScope's table, which is the USING source.
		ScopeNode targetScope2 = new ScopeNode(
				normalizeName(mergeScope.getCatalog()),
				normalizeName(mergeScope.getSchema()),
				normalizeName(mergeScope.getTable()));

		try {
			columns = getColumns(targetScope.getCatalog(), targetScope.getSchema(), targetScope.getTable(), (String) null);
		} catch (Exception e) {
			schemaError = e;
		} finally {
			// Runs whether or not getColumns threw, so a failure and an empty column list end in
			// the same error, carrying the caught message when there was one.
			if (columns == null || columns.length == 0) {
				String detail = schemaError != null
						? StringUtils2.errorMessage(schemaError)
						: "Failed to retrieve the source table schema";

				throw DialectErrors.error(getDialectName(), mergeError,
						new Object[] {targetScope.getFullName(), quoteTableName(targetScope2), detail});
			}
		}
		// Tables over 1020 columns are refused before any SQL is built.
		if (columns.length > 1020) {
			throw DialectErrors.error(getDialectName(), mergeError,
				new Object[] {targetScope.getFullName(), quoteTableName(targetScope2),
				DialectErrors.localize("Azure Synapse does not support merging with column counts over 1020.")});
		}
		
		try {
			// Any failure while building or running the merge is rethrown with both table names.
			executeMerge(this, targetScope, columns, targetScope2, context);
		} catch (Exception e) {
			throw DialectErrors.error(getDialectName(), mergeError,
					new Object[] {targetScope.getFullName(), quoteTableName(targetScope2), StringUtils2.errorMessage(e)});
		}
	}
    
    @Override
    public void dropTable(ScopeNode scope, boolean temporary) throws Exception {
        // Existence is tested by reading the columns; any error there counts as absent, and
        // nothing is dropped.
        boolean targetExists = false;
        try {
        	ColumnInfo2[] columns = getColumns(scope.getCatalog(), scope.getSchema(), scope.getTable(), (String) null);
        	targetExists = columns != null && columns.length > 0;
        } catch (Exception e) {
        }
        if (targetExists) {
        	DropTableCommand command = new DropTableCommand(null);
        	command.setTable(scope);
        	// The DROP TABLE text comes from SqlWriter and is parsed back into a statement before
        	// it runs.
        	SqlWriter tb = SqlWriter.create();
    		tb.write(command);
    		
    		StatementRequest request = new StatementRequest(Statement2.parse(tb.toSql()), 1);
        	ConnectionHandle conn = null;
        	PlanNode planNode = null;
            try {
            	conn = openCommand(request);
            	planNode = execute(conn, new PlanOptions(), 0);
            } finally {
                // The plan is closed before the connection, and close errors are ignored so the
                // second close still runs.
                try {
                    if (planNode != null) {
                    	planNode.close();
                    }
                } catch (Exception e) {
                }
                try {
                    if (conn != null) {
                    	conn.close();
                    }
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * Rows of tableSource, aliased S, are merged into tableMerge, aliased D. For each column the
     * loop builds key equalities joined by AND, non-key equalities joined by AND, the UPDATE SET
     * list of non-key columns, and the INSERT names and S-side values of every column. Example: id
     * as key plus name give ON D.id=S.id, SET D.name=S.name, INSERT (id, name) VALUES (S.id,
     * S.name), each name quoted by quoteIdentifier.
     */
    private void executeMerge(SqlDialect db,
            ScopeNode tableSource,
            ColumnInfo2[] columns,
            ScopeNode tableMerge,
            ConversionContext context) throws Exception {
        String tableNameSource = db.quoteTableName(tableSource);
        String nameSource = "S";
        String tableNameMerge = db.quoteTableName(tableMerge);
        String nameMerge = "D";

        StringBuilder strTable1StmtKey = new StringBuilder();
        StringBuilder strTable1StmtOnly = new StringBuilder();
        StringBuilder strUpdateSet = new StringBuilder();
        StringBuilder strInsertNames = new StringBuilder();
        StringBuilder strInsertValues = new StringBuilder();

        for (ColumnInfo2 column : columns) {
            final String destColumn = db.quoteIdentifier(column.getName());
            String srcColumn = destColumn;

            boolean isKey = false;
            // Key status is decided by KeyColumns.isKey using both the column and the context.
            if (KeyColumns.isKey(column, context)) {
                isKey = true;
                if (strTable1StmtKey.length() > 0) {
                    strTable1StmtKey.append(" AND ");
                }
                strTable1StmtKey
                        .append(nameMerge).append(".").append(destColumn)
                        .append("=")
                        .append(nameSource).append(".").append(srcColumn);
            } else {
                // Non-key equalities are the fallback ON condition when no key column is found, so
                // a table without keys matches rows on all its other columns.
                if (strTable1StmtOnly.length() > 0) {
                    strTable1StmtOnly.append(" AND ");
                }
                strTable1StmtOnly
                        .append(nameMerge).append(".").append(destColumn)
                        .append("=")
                        .append(nameSource).append(".").append(srcColumn);
            }

            if (!isKey) {
                if (strUpdateSet.length() > 0) {
                    strUpdateSet.append(", ");
                }
                strUpdateSet
                        .append(nameMerge).append(".").append(destColumn)
                        .append("=")
                        .append(nameSource).append(".").append(srcColumn);
            }

            if (strInsertNames.length() > 0) {
                strInsertNames.append(", ");
            }
            strInsertNames.append(destColumn);

            if (strInsertValues.length() > 0) {
                strInsertValues.append(", ");
            }
            strInsertValues.append(nameSource).append(".").append(srcColumn);
        }
        
        // In key mode 1 the ON condition is rebuilt from context.keyColumns, replacing the keys
        // found in the column loop; the non-key fallback is unaffected.
        if (context.keyMode == 1 && context.keyColumns != null) {
        	String[] keys = context.keyColumns;
        	strTable1StmtKey = new StringBuilder();
        	for (String key : keys) {
        		final String destColumn = db.quoteIdentifier(key);
        		String srcColumn = destColumn;
        		if (strTable1StmtKey.length() > 0) {
                    strTable1StmtKey.append(" AND ");
                }
                strTable1StmtKey
                        .append(nameMerge).append(".").append(destColumn)
                        .append("=")
                        .append(nameSource).append(".").append(srcColumn);
        	}
        }

		// Wide tables are merged with two statements: one for updates, one for inserts.
		if (columns.length > 510) {
            // Part 1 holds only the WHEN MATCHED update and part 2 only the WHEN NOT MATCHED
            // insert, both with the same ON condition.
            StringBuilder strPart1 = new StringBuilder();
			StringBuilder strPart2 = new StringBuilder();
            strPart1.append("MERGE INTO ").append(tableNameMerge)
				.append(" AS ").append(nameMerge)
				.append(" USING ").append(" ").append(tableNameSource).append(" AS ").append(nameSource)
				.append(" ON (")
				.append(strTable1StmtKey.length() > 0 ? strTable1StmtKey : strTable1StmtOnly)
				.append(")")
				.append(" WHEN MATCHED THEN")
				.append(" UPDATE SET ")
				.append(strUpdateSet);
			strPart2.append("MERGE INTO ").append(tableNameMerge)
				.append(" AS ").append(nameMerge)
				.append(" USING ").append(" ").append(tableNameSource).append(" AS ").append(nameSource)
				.append(" ON (")
				.append(strTable1StmtKey.length() > 0 ? strTable1StmtKey : strTable1StmtOnly)
				.append(")")
				.append(" WHEN NOT MATCHED THEN")
				.append(" INSERT (")
				.append(strInsertNames)
				.append(")")
				.append(" VALUES (")
				.append(strInsertValues).append(");");

			// Without non-key columns the UPDATE SET list is empty, so the update statement is not
			// issued.
			StatementRequest request1 = strUpdateSet.length() > 0
					? new StatementRequest(Statement2.parse(strPart1.toString()), 1) : null;
			StatementRequest request2 = new StatementRequest(Statement2.parse(strPart2.toString()), 1);
			ConnectionHandle conn = null;
		    PlanNode planNode = null;
		    try {
		        // The update runs before the insert, so it only touches rows present in the
		        // destination before this merge.
		        if (request1 != null) {
		            conn = db.openCommand(request1);
		            planNode = db.execute(conn, new PlanOptions(), 0);
		            // The first plan and connection are closed before the second pair is opened.
		            planNode.close();
		            planNode = null;
		            conn.close();
		            conn = null;
		        }
		        conn = db.openCommand(request2);
		        planNode = db.execute(conn, new PlanOptions(), 0);
		    } finally {
		        try {
		            if (planNode != null) {
		                planNode.close();
		            }
		        } catch (Exception e) {
		        }
		        try {
		            if (conn != null) {
		                conn.close();
		            }
		        } catch (Exception e) {
		        }
		    }
        } else {
	        StringBuilder strQuery = new StringBuilder();
	        strQuery.append("MERGE INTO ").append(tableNameMerge)
					.append(" AS ").append(nameMerge)
					.append(" USING ").append(" ").append(tableNameSource).append(" AS ").append(nameSource)
					.append(" ON (")
					.append(strTable1StmtKey.length() > 0 ? strTable1StmtKey : strTable1StmtOnly)
					.append(")");
	        // For the same reason, a table whose columns are all keys gets a MERGE with only the
	        // insert branch.
	        if (strUpdateSet.length() > 0) {
	            strQuery.append(" WHEN MATCHED THEN")
					.append(" UPDATE SET ")
					.append(strUpdateSet);
	        }
	        strQuery.append(" WHEN NOT MATCHED THEN")
					.append(" INSERT (")
					.append(strInsertNames)
					.append(")")
					.append(" VALUES (")
					.append(strInsertValues).append(");");
	
	        StatementRequest request = new StatementRequest(Statement2.parse(strQuery.toString()), 1);
	        ConnectionHandle conn = null;
	        PlanNode planNode = null;
	        // The single statement runs, then its plan and connection are closed, ignoring close
	        // errors.
	        try {
	            conn = db.openCommand(request);
	            planNode = db.execute(conn, new PlanOptions(), 0);
	        } finally {
	            try {
	                if (planNode != null) {
	                    planNode.close();
	                }
	            } catch (Exception e) {
	            }
	            try {
	                if (conn != null) {
	                    conn.close();
	                }
	            } catch (Exception e) {
	            }
	        }
        }
    }
    
    @Override
	public String getServerVersion(boolean blShowUppercase) throws Exception {
		// Reports an empty string whatever the flag.
		return "";
	}

    
	@Override
	protected String[] getDefaultCatalogAndSchema() throws Exception {
		Connection conn = getConnection();

		// Check the sys_options table
		String defCat = "catalog";
		String defSch = "schema";
		String strSql = "select * from sys_options";

		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			// Rows may come in any order; a later matching row overwrites an earlier one.
			while (rs.next()) {
				if (StringUtils2.equalsIgnoreCase(rs.getString("Name"), "CatalogProperty")) {
					defCat = StringUtils2.valueOrDefault(rs.getString("Value"), defCat);
				}
				if (StringUtils2.equalsIgnoreCase(rs.getString("Name"), "SchemaProperty")) {
					defSch = StringUtils2.valueOrDefault(rs.getString("Value"), defSch);
				}
			}
		} catch (Exception e) {
			log("Failed to get the sys_options info, error message: " +
					StringUtils2.errorMessage(e),
					3);
			// Read errors are logged at level 3 and rethrown; close errors in the finally block
			// are only logged.
			throw e;
		} finally {
			try {
	    		if (rs != null) {
	    			rs.close();
	    		}
	    		if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				log("Failed to close the result set after getting the sys_options info, " +
						"error message: " + StringUtils2.errorMessage(e), 3);
			}
		}

		// Check the sys_connection_properties table
		strSql = "select * from sys_connection_properties";
		try {
			// Get the current default catalog and schema
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			String cat = null;
			// Schema falls back to dbo and catalog to null when no row matches. Example: if
			// sys_options maps CatalogProperty to Database, the row named Database supplies the
			// catalog.
			String sch = "dbo";
			while (rs.next()) {
				if (StringUtils2.equalsIgnoreCase(rs.getString("Name"), defCat)) {
					cat = StringUtils2.valueOrDefault(rs.getString("Value"), null);
				} else if (StringUtils2.equalsIgnoreCase(rs.getString("Name"), defSch)) {
					sch = StringUtils2.valueOrDefault(rs.getString("Value"), null);
				}
			}
			return new String[] {cat, sch};
		} catch (Exception e) {
			log("Failed to get the sys_connection_properties info, error message: " +
					StringUtils2.errorMessage(e),
					3);
			throw e;
		} finally {
			try {
	    		if (rs != null) {
	    			rs.close();
	    		}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				log("Failed to close the result set after getting the sys_connection_properties info, " +
						"error message: " + StringUtils2.errorMessage(e), 3);
			}
		}
	}
}
