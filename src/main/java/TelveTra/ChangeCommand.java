package TelveTra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a DELETE on a provider. A bulk delete is one statement with the DELETE's WHERE; otherwise
 * the keys of the rows the WHERE matches are read first and the rows deleted by key, a batch of
 * keys per statement. A subclass writes the statements and says which way it runs.
 */
abstract class ChangeCommand
{
	/** The provider option whose value "Bulk" makes every delete a bulk delete. */
	protected String optimizationBehaviorOption;

	/** Whether the provider's capabilities are checked before the statement runs. */
	protected boolean enforceCapabilities = true;

	protected ChangeProvider provider;

	protected ChangeStatement statement;

	/** The table the statement changes. */
	protected ScopeNode targetTable;

	/** Keys per statement of a delete by key: the provider's BatchSize option, 100 by default. */
	protected int batchSize;

	/** The helpers the command looks up by their type; the KeyListProvider takes the table's key columns. */
	protected final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

	private ColumnInfo2[] metadata;

	protected ChangeCommand()
	{
		// Key columns come in the table's column order. With no key column the rows cannot be
		// deleted by key, so this throws. A subclass can put another KeyListProvider in its place.
		services.put(KeyListProvider.class, (KeyListProvider) (columns, command) -> {
			CloneableList<LeafNode> keys = new CloneableList<LeafNode>();
			for (ColumnInfo2 column : columns)
			{
				if (column.isKey())
					keys.add(new NameItem(column.getName()));
			}
			if (keys.isEmpty())
				throw new ProcessingException("ChangeCommand", "The table " + command.targetTable.getFullName() + " has no key to delete its rows by.");
			return keys;
		});
	}

	/** Runs the DELETE on the provider; the number of rows deleted. */
	public int execute(ChangeProvider provider, DeleteStatement query) throws Exception
	{
		this.provider = provider;
		this.statement = new ChangeStatement(query);
		this.targetTable = query.getTable();
		// A missing BatchSize falls back to 100.
		this.batchSize = StringUtils2.toInt(provider.getString("BatchSize"), 100);
		// Checked before any column is read or statement run.
		checkSupported();
		ResolveContext context = new ResolveContext(null)
		{
			@Override
			public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception
			{
				return provider.getColumns(catalog, schema, table);
			}
		};
		context.register(targetTable);
		return executeDelete(context, query);
	}

	/** The statement must name a table, in a database the provider has where it names one. */
	protected void checkSupported() throws Exception
	{
		if (statement == null || statement.getTarget() == null)
			throw new ProcessingException("ChangeCommand", "The statement names no table to change.");
		// The database is checked only with enforceCapabilities on, and only when the statement
		// names one.
		if (enforceCapabilities && hasDatabase() && !provider.hasCatalog(getDatabase().getName()))
			throw new ProcessingException("ChangeCommand", "The provider has no database \"" + getDatabase().getName() + "\".");
	}

	/** The columns of the target table, as read when the delete ran. */
	protected ColumnInfo2[] getMetadata()
	{
		return metadata;
	}

	/** Deletes the rows the tree's WHERE matches, in bulk or by key; the number deleted. */
	protected int executeDelete(ResolveContext context, TreeNode tree) throws Exception
	{
		// Kept for getMetadata. No columns means the table does not exist.
		metadata = context.getColumns(targetTable.getCatalog(), targetTable.getSchema(), targetTable.getName());
		if (metadata.length == 0)
			throw new ProcessingException("ChangeCommand", "No table " + targetTable.getFullName() + ".");
		RefNode where = statement.getQuery().getWhere();
		// With no WHERE, every row of the table is deleted.
		String condition = where == null ? "" : " WHERE " + where.toSql();
		// Either the subclass or the option "Bulk" (case ignored) makes one statement; no key list
		// is needed then.
		if (isBulkDelete() || StringUtils2.equalsIgnoreCase("Bulk", provider.getString(optimizationBehaviorOption)))
			return provider.executeUpdate(buildDeleteSql(new CloneableList<LeafNode>()) + condition, new ArrayList<Object>());

		// With keys a and b this builds names "a, b" and match "(a = ? AND b = ?)", each name
		// quoted by SqlWriter.
		CloneableList<LeafNode> keys = getKeys();
		StringBuilder names = new StringBuilder();
		StringBuilder match = new StringBuilder("(");
		for (LeafNode key : keys)
		{
			String name = SqlWriter.quoteIdentifier(key.getName());
			names.append(names.length() == 0 ? "" : ", ").append(name);
			match.append(match.length() == 1 ? "" : " AND ").append(name).append(" = ?");
		}
		match.append(')');
		// All matching keys are read before anything is deleted, so the deletes cannot change
		// which rows the WHERE picks.
		List<Object[]> rows = provider.query("SELECT " + names + " FROM " + SqlWriter.create().formatTable(targetTable) + condition, new ArrayList<Object>());
		int deleted = 0;
		// At least 1, so a zero or negative batch size still moves forward.
		int size = Math.max(1, getBatchSize());
		for (int start = 0; start < rows.size(); start += size)
		{
			// Example: 250 rows with a batch size of 100 give three statements, of 100, 100 and 50
			// match groups joined by OR.
			StringBuilder sql = new StringBuilder(buildDeleteSql(keys)).append(" WHERE ");
			List<Object> values = new ArrayList<Object>();
			for (int i = start; i < Math.min(rows.size(), start + size); i++)
			{
				// One group per row, and that row's values are appended in the same key order, so
				// the values line up with the placeholders.
				sql.append(i == start ? "" : " OR ").append(match);
				for (Object value : rows.get(i))
					values.add(value);
			}
			// The total is the sum of the counts the database reports.
			deleted += provider.executeUpdate(sql.toString(), values);
		}
		return deleted;
	}

	/** Whether the statement's table is in a database it names. */
	protected abstract boolean hasDatabase();

	/** The database the statement's table is in, or null. */
	protected abstract ScopeNode getDatabase();

	/** The SELECT of the given columns from the table's temporary copy. */
	protected abstract String buildCreateTempSql(CloneableList<LeafNode> tree, ColumnInfo2[] cols) throws Exception;

	/** The DELETE of the target table, without its WHERE; the keys are those rows are deleted by. */
	protected abstract String buildDeleteSql(CloneableList<LeafNode> tree) throws Exception;

	/** Whether the rows are deleted with one statement rather than by key. */
	protected abstract boolean isBulkDelete();

	/**
	 * Keys per delete statement; a value below 1 is used as 1.
	 */
	protected abstract int getBatchSize();

	/** The columns rows are deleted by. */
	protected abstract CloneableList<LeafNode> getKeys() throws Exception;
}
