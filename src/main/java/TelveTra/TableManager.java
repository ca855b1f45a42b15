package TelveTra;

import java.sql.Types;

/**
 * The connection's temporary tables as statements change them: the table an INSERT binds rows
 * to, CREATE, DROP and TRUNCATE of a temporary table, and any other statement prepared and run
 * through the engine (which reads temporary tables from the same store).
 */
class TableManager
{
	private final ConnectionHolder connection;

	TableManager(ConnectionHolder connection)
	{
		this.connection = connection;
	}

	/** The temporary table a target names; with create, made (without columns) where it is absent. */
	public ResultTable getResultTable(ScopeNode target, boolean create) throws ProcessingException
	{
		TempDatabase store = connection.getTempDatabase();
		if (!store.tableExists(target.getName()))
		{
			// Without create, a missing table is an error rather than an empty result.
			if (!create)
			{
				throw new ProcessingException("TempTable", "The temporary table '" + target.getName() + "' does not exist.");
			}
			// A table made here has no columns until rows or later statements give it some.
			store.createTable(target.getName(), new ColumnInfo2[0]);
		}
		return new ResultTable(store, target.getName());
	}

	/** Creates a temporary table with the columns the statement defines; an existing one is an error unless IF NOT EXISTS. */
	public void create(CreateNode statement) throws ProcessingException
	{
		TempDatabase store = connection.getTempDatabase();
		String name = statement.getTable().getName();
		if (store.tableExists(name))
		{
			// IF NOT EXISTS returns without comparing the existing table's columns to these
			// definitions.
			if (statement.isIfNotExists())
			{
				return;
			}
			throw new ProcessingException("TempTable", "The temporary table '" + name + "' already exists.");
		}
		CloneableList<CreateTableStatement.Column> definitions = statement.getColumnDefinitions();
		ColumnInfo2[] columns = new ColumnInfo2[definitions.size()];
		for (int i = 0; i < columns.length; i++)
		{
			CreateTableStatement.Column definition = definitions.get(i);
			// A definition without a type name becomes VARCHAR; indexes are 1-based, so the third
			// definition gets index 3.
			ResultColumnInfo column = new ResultColumnInfo(definition.name, definition.typeName == null ? Types.VARCHAR : ColumnMetadata.sqlTypeOf(definition.typeName));
			column.table = name;
			column.index = i + 1;
			columns[i] = column;
		}
		store.createTable(name, columns);
	}

	/** Drops a temporary table; a missing one is an error unless IF EXISTS. */
	public void drop(DropNode statement) throws ProcessingException
	{
		TempDatabase store = connection.getTempDatabase();
		String name = statement.getTable().getName();
		if (store.tableExists(name))
		{
			store.dropTable(name);
		}
		else if (!statement.isIfExists())
		{
			throw new ProcessingException("TempTable", "The temporary table '" + name + "' does not exist.");
		}
	}

	/** Removes every row of a temporary table. */
	public void truncate(TruncateNode statement) throws ProcessingException
	{
		// create is false, so truncating a missing table throws rather than making an empty one.
		getResultTable(statement.getTable(), false).clear();
	}

	public StatementCommand prepare(StatementRequest request)
	{
		// Preparing only wraps the request; nothing reaches the engine until execute.
		return new StatementCommand(connection, request);
	}

	/** Runs a prepared statement through the engine (fetch mode 2 reads every row first). */
	public PlanNode execute(StatementCommand command, PlanOptions arguments, int fetchMode) throws Exception
	{
		return QueryRunner.run(connection, command.getStatement(), arguments, fetchMode);
	}
}
