package TelveTra;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The plan context of a statement over the connection's tables. A table's rows come from a
 * system table, a nested SELECT, or the table's data script (SYS_DATA.RSD, with its columns from
 * SYS_TABLECOLUMNS.RSD), run through the script engine with the connection, the query, a state
 * store and a page provider; what the scripts do not do runs here.
 */
public class TablePlanContext extends PlanContext
{
	/**
	 * Shared by every runScript call of this context; readData uses a fresh store for each read
	 * instead.
	 */
	private final StateStore stateStore = new StateStore();

	/**
	 * Replaced by each execute or change; readTable hands the latest to system tables.
	 */
	private PlanOptions arguments = new PlanOptions();

	private UserDefinedViewContext views;

	public TablePlanContext(ConnectionHolder connection, PlanContext parent)
	{
		super(connection, parent);
	}

	/** Runs a catalog script with an input item; returns the rows its operations emit. */
	Vector<Record> runScript(String script, String method, ParameterMap input, Statement2 query) throws ProcessingException
	{
		return ScriptRunner.run(getConnection(), stateStore, script, method, input, query);
	}

	/** The columns of a table: none for DUAL, a system table's own, or those its metadata script lists. */
	public ColumnInfo2[] getColumns(String catalog, String schema, String table, String column) throws Exception
	{
		// The order sets precedence: DUAL, then temporary tables, system tables, views, and last
		// the metadata script.
		if (TreeWalker.isNoTable(table))
		{
			return new ColumnInfo2[0];
		}
		if (getConnection().getTempDatabase().tableExists(table))
		{
			return getConnection().getTempDatabase().getColumns(table);
		}
		TableBase system = TableBase.find(table);
		if (system != null)
		{
			return system.getColumns();
		}
		// Without a schema, views are looked up in the connection's schema.
		FieldDefinition[] view = views().getColumns(catalog, schema == null ? getConnection().getSchema() : schema, table);
		if (view != null)
		{
			return view;
		}
		return ScriptRunner.columns(getConnection(), catalog, schema, table, column);
	}

	/**
	 * The rows of a FROM item of a SELECT, its columns read through its alias. A system table
	 * read alone is handed the SELECT's WHERE to narrow its listing by.
	 */
	SelectRunner.RowSet readTable(ScopeNode table, SelectRunner runner, RowFilter select) throws Exception
	{
		SelectRunner.RowSet rows;
		ScopeNode view;
		// A nested SELECT runs whatever its name; after it come temporary tables, then views, then
		// system tables, then data scripts.
		if (table.getFilter() != null)
		{
			rows = runner.run(table.getFilter());
		}
		else if (getConnection().getTempDatabase().tableExists(table.getName()))
		{
			rows = readTemp(table.getName());
		}
		else if ((view = views().wrapNested(table, true)) != table)
		{
			rows = runner.run(view.getFilter());
		}
		else if (TableBase.find(table.getName()) != null)
		{
			// The WHERE is passed only when this is the SELECT's sole table, since with joins it
			// may name other tables' columns.
			rows = SelectRunner.materialize(TableBase.find(table.getName()).open(this, select.getTables().size() == 1 ? select : null, arguments));
		}
		else
		{
			rows = readData(table);
		}
		// Every column is relabelled with the alias, so the query's references resolve through it.
		String alias = table.getReferenceName();
		ColumnInfo2[] columns = new ColumnInfo2[rows.columns.length];
		for (int i = 0; i < columns.length; i++)
		{
			columns[i] = new ResultColumnInfo(rows.columns[i]).inTable(alias);
		}
		return new SelectRunner.RowSet(columns, rows.rows);
	}

	/** The connection's user defined views, read when first asked for. */
	private UserDefinedViewContext views()
	{
		if (views == null)
		{
			views = new UserDefinedViewContext(getConnection());
		}
		return views;
	}

	/** A temporary table's rows, typed by its columns. */
	private SelectRunner.RowSet readTemp(String name)
	{
		TempDatabase temp = getConnection().getTempDatabase();
		ColumnInfo2[] columns = temp.getColumns(name);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Record record : temp.getRows(name))
		{
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
			{
				// Values are read by column name and converted to the column's data type.
				row[i] = ScriptRunner.typed(record.get(columns[i].getName()), columns[i].getDataType());
			}
			rows.add(row);
		}
		return new SelectRunner.RowSet(columns, rows);
	}

	/** A data table's rows through SYS_DATA.RSD, typed by the table's columns. */
	private SelectRunner.RowSet readData(ScopeNode table) throws Exception
	{
		// Columns come from getColumns, so rows have the shape describe reports.
		ColumnInfo2[] columns = getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
		ParameterMap input = new ParameterMap("_input");
		input.put("TableName", table.getName());
		List<Object[]> rows = new ArrayList<Object[]>();
		// The script reads the whole table: the query it gets selects every row.
		ContainerNode everything = new ContainerNode(new ScopeNode(table.getCatalog(), table.getSchema(), table.getName()));
		CloneableList<LeafNode> star = new CloneableList<LeafNode>();
		star.add(new MarkerNode(null));
		everything.setColumns(star);
		// Each read keeps its own paging state, so a table read twice (a self-join) is read whole twice.
		for (Record record : ScriptRunner.run(getConnection(), new StateStore(), "SYS_DATA.RSD", "GET", input, new Statement2(everything)))
		{
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
			{
				row[i] = ScriptRunner.typed(record.get(columns[i].getName()), columns[i].getDataType());
			}
			rows.add(row);
		}
		return new SelectRunner.RowSet(columns, rows);
	}

	@Override
	public PlanNode execute(QueryPlan plan, PlanOptions arguments, int offset) throws Exception
	{
		// Null arguments become empty options, so parameter lookups never see null.
		this.arguments = arguments == null ? new PlanOptions() : arguments;
		EvalContext eval = new EvalContext();
		eval.setParameters(this.arguments.values());
		RowFilter select = plan.getRequest().getStatement().getSelect();
		SelectRunner.RowSet result;
		// While the statement runs, its connection names this context as the running one.
		PlanContext running = getConnection().getPlanContext();
		getConnection().setPlanContext(this);
		try
		{
			result = new SelectRunner(this, eval, select).run(select);
		}
		finally
		{
			// Restored in finally, so a failing SELECT does not leave this context marked as
			// running.
			getConnection().setPlanContext(running);
		}
		// The offset is clamped to 0..size: with 5 rows, -2 keeps all 5, 3 keeps the last 2, and 7
		// keeps none.
		List<Object[]> rows = result.rows.subList(Math.min(Math.max(offset, 0), result.rows.size()), result.rows.size());
		// The rows are copied, since subList is a view over result.rows.
		return new PlanBuilder(getConnection(), plan.getRequest()).withColumns(result.columns, new ArrayList<Object[]>(rows)).build();
	}

	/** The tables' columns by table name, for the handler's metadata. */
	Hashtable<String, ColumnSet> describe(List<ScopeNode> tables) throws Exception
	{
		Hashtable<String, ColumnSet> result = new Hashtable<String, ColumnSet>();
		for (ScopeNode table : tables)
		{
			// Nested SELECTs get no entry; tables are keyed by name, so a later table of the same
			// name replaces an earlier one.
			if (table.getFilter() == null)
			{
				result.put(table.getName(), new ColumnSet(getColumns(table.getCatalog(), table.getSchema(), table.getName(), null)));
			}
		}
		return result;
	}

	/**
	 * Runs a change through the table scripts: INSERT through SYS_DATA.RSD's POST, CREATE TABLE
	 * through SYS_TABLES.RSD's POST, DROP TABLE through its DELETE. Returns the rows affected.
	 */
	PlanNode change(Statement2 query) throws Exception
	{
		// EXEC and CALL are handled before the statement type is checked.
		if (query.getNode() instanceof ExecStatement)
		{
			return procedure((ExecStatement) query.getNode());
		}
		String script;
		String method;
		switch (query.getType())
		{
			case INSERT:
				script = "SYS_DATA.RSD";
				method = "POST";
				break;
			case CREATE_TABLE:
				script = "SYS_TABLES.RSD";
				method = "POST";
				break;
			case DROP:
				script = "SYS_TABLES.RSD";
				method = "DELETE";
				break;
			default:
				throw new ProcessingException("Statement", "The statement '" + query.getText() + "' is not supported.");
		}
		ParameterMap input = new ParameterMap("_input");
		input.put("TableName", query.getTable().getName());
		if (query.getNode() instanceof InsertStatement)
		{
			// Recorded before the script runs, so the rows can be kept as the last result
			// afterwards.
			recordInsert((InsertStatement) query.getNode());
		}
		int affected = 0;
		Vector<Record> result = runScript(script, method, input, query);
		for (Record row : result)
		{
			// Each emitted row adds its RowsAffected, with 1 as the fallback; rows giving 3 and 2
			// make 5.
			affected += StringUtils2.toInt(row.get("RowsAffected"), 1);
		}
		// An INSERT of VALUES gives the rows it wrote; the insert op reports only that each succeeded.
		boolean values = query.getNode() instanceof InsertStatement && !getConnection().getLastInsert().getRows().isEmpty();
		keepLastResult(values ? new Vector<Record>(getConnection().getLastInsert().getRows()) : result);
		// The change's result has no columns; only the row count says what it did.
		return new PlanBuilder(getConnection(), null).withColumns(new ColumnInfo2[0], new ArrayList<Object[]>()).withRowCount(affected).build();
	}

	/** Runs a change with the values of its parameters. */
	PlanNode change(Statement2 query, PlanOptions arguments) throws Exception
	{
		this.arguments = arguments == null ? new PlanOptions() : arguments;
		return change(query);
	}

	/**
	 * Keeps the rows a change gave (those its scripts emit, or the rows an INSERT wrote) as the
	 * connection's last result, the temporary table LastResultInfo#TEMP (text columns named as
	 * the rows name them); a change that gave none leaves no last result.
	 */
	private void keepLastResult(Vector<Record> result) throws ProcessingException
	{
		List<String> names = new ArrayList<String>();
		for (Record record : result)
		{
			for (String column : record.getColumns())
			{
				// Names are collected in first-seen order across all rows, so rows with differing
				// columns fit one table.
				if (!names.contains(column))
				{
					names.add(column);
				}
			}
		}
		ColumnInfo2[] columns = new ColumnInfo2[names.size()];
		for (int i = 0; i < columns.length; i++)
		{
			// Every kept column is text, whatever the script emitted.
			ResultColumnInfo column = new ResultColumnInfo(names.get(i), Types.VARCHAR);
			column.table = "LastResultInfo#TEMP";
			column.index = i + 1;
			columns[i] = column;
		}
		TempDatabase temp = getConnection().getTempDatabase();
		if (columns.length == 0)
		{
			// The change gave nothing to keep: there is no last result.
			temp.dropTable("LastResultInfo#TEMP");
			return;
		}
		temp.createTable("LastResultInfo#TEMP", columns);
		for (Record record : result)
		{
			temp.insertRow("LastResultInfo#TEMP", record);
		}
	}

	/** Keeps what an INSERT writes, by lower-case column name, as the connection's last insert. */
	private void recordInsert(InsertStatement insert) throws Exception
	{
		EvalContext eval = new EvalContext();
		eval.setParameters(arguments.values());
		ScopeNode table = insert.getTable();
		// A copy, so names filled in for an INSERT without a column list leave the statement's own
		// list unchanged.
		List<String> names = new ArrayList<String>(insert.getColumnNames());
		if (names.isEmpty())
		{
			// without a column list, the values fill the table's columns in their order
			for (ColumnInfo2 column : ScriptRunner.columns(getConnection(), getConnection().getCatalog(), getConnection().getSchema(), table.getName(), null))
			{
				names.add(column.getName());
			}
		}
		List<Record> rows = new ArrayList<Record>();
		for (CloneableList<LeafNode> values : insert.getRows())
		{
			Record row = new Record();
			// Only positions both lists have are kept; extra values or extra columns are dropped
			// silently.
			for (int i = 0; i < values.size() && i < names.size(); i++)
			{
				Object value = eval.evaluate(values.get(i));
				// Keys are lower-cased and values kept as text; a null value stays null.
				row.set(names.get(i).toLowerCase(), value == null ? null : value.toString());
			}
			rows.add(row);
		}
		getConnection().setLastInsert(new InsertInfo(table.getCatalog(), table.getSchema(), table.getName(), rows, insert.getSelect()));
	}

	/**
	 * Runs a stored procedure: the procedure script (.RSB) whose info names it, with the call's
	 * parameters as its inputs, by name (EXEC name @p = v) or in the order the script declares
	 * its inputs (CALL name(v)). Its rows come back as text columns named as the script emits them.
	 */
	private PlanNode procedure(ExecStatement call) throws Exception
	{
		String name = call.getTable().getName();
		ScriptCatalog catalog = ScriptCatalog.defaultInstance();
		String script = null;
		DataInfo info = null;
		// Every .RSB script is loaded to read its info; a name also matches its SYS_ prefixed
		// form, and the last match wins.
		for (String candidate : catalog.listScriptNames())
		{
			if (candidate.endsWith(".RSB"))
			{
				DataInfo declared = ((ScriptOperation) ElementUtils.load(candidate, catalog.getScript(candidate)).handler).getInfo();
				if (declared != null && (name.equalsIgnoreCase(declared.name) || ("SYS_" + name).equalsIgnoreCase(declared.name)))
				{
					script = candidate;
					info = declared;
				}
			}
		}
		if (script == null)
		{
			throw new ProcessingException("Procedure", "The procedure '" + name + "' could not be found.");
		}
		List<String> declaredNames = new ArrayList<String>();
		for (Hashtable<String, String> input : info.getInputs())
		{
			// Inputs without a name, and the '*' input, take no position.
			if (input.get("name") != null && !input.get("name").equals("*"))
			{
				declaredNames.add(input.get("name"));
			}
		}
		EvalContext eval = new EvalContext();
		eval.setParameters(arguments.values());
		ParameterMap input = new ParameterMap("_input");
		for (int i = 0; i < call.getParameters().size(); i++)
		{
			LeafNode parameter = call.getParameters().get(i);
			// A named parameter drops its leading @; an unnamed one takes the declared input at
			// its position, so with 2 declared inputs a third positional value throws.
			String inputName = parameter.hasAlias() ? parameter.getAlias().replaceFirst("^@", "") : i < declaredNames.size() ? declaredNames.get(i) : null;
			if (inputName == null)
			{
				throw new ProcessingException("Procedure", "The procedure '" + name + "' takes " + declaredNames.size() + " parameters.");
			}
			Object value = eval.evaluate(parameter);
			// A parameter that evaluates to null is left out of the input.
			if (value != null)
			{
				input.put(inputName, value.toString());
			}
		}
		List<String> names = new ArrayList<String>();
		// A procedure gets no query, only its inputs.
		Vector<Record> records = runScript(script, "GET", input, null);
		for (Record record : records)
		{
			for (String column : record.getColumns())
			{
				if (!names.contains(column))
				{
					names.add(column);
				}
			}
		}
		ColumnInfo2[] columns = new ColumnInfo2[names.size()];
		for (int i = 0; i < columns.length; i++)
		{
			ResultColumnInfo column = new ResultColumnInfo(names.get(i), Types.VARCHAR);
			// Unlike the last result's columns, these name no table.
			column.index = i + 1;
			columns[i] = column;
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Record record : records)
		{
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
			{
				row[i] = record.get(names.get(i));
			}
			rows.add(row);
		}
		return new PlanBuilder(getConnection(), null).withColumns(columns, rows).build();
	}
}
