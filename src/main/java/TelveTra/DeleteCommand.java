/*
 * Specializes the change command for DELETE statements. It adds a provider capability check and
 * skips the base delete when there is no WHERE clause and the provider sets SupportDeleteAll. It
 * supplies the SQL for a temp-table select and a plain DELETE against the target table. The
 * target's database scope, the bulk-mode decision and the key list are also provided here, and the
 * key list is cached after the first lookup.
 */
package TelveTra;

class DeleteCommand extends ChangeCommand
{
    public DeleteCommand()
    {
		optimizationBehaviorOption = Expression.DeleteOptimizationBehavior;
    }

	@Override
	protected void checkSupported() throws Exception {
		// The capability check runs only when capabilities are enforced and the statement names a
		// target.
		super.checkSupported();
		// capability 16 allows DELETE
		if (enforceCapabilities && !provider.supports(16) && statement.getTarget() != null)
			throw ErrorMessages2.createException("DeleteStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"DELETE"});
	}

	@Override
	protected int executeDelete(ResolveContext curInst, TreeNode tree) throws Exception {
		// With no WHERE clause and SupportDeleteAll set to true, the base delete is not called and
		// zero is returned.
		if (statement.getQuery().getWhere() == null && provider.getBoolean(Expression.SupportDeleteAll, false))
			return 0;

		return super.executeDelete(curInst, tree);
    }

	@Override
	protected boolean hasDatabase() {
		// Each link is null-checked so that a missing statement, target or database gives false
		// instead of an exception.
		return statement != null && statement.getTarget() != null && statement.getTarget().getDatabase() != null;
	}

	@Override
	protected ScopeNode getDatabase() {
		return statement != null && statement.getTarget() != null && statement.getTarget().getDatabase() != null ? statement.getTarget().getDatabase().getScope() : null;
	}

	@Override
	protected String buildCreateTempSql(CloneableList<LeafNode> tree, ColumnInfo2[] cols) throws Exception {
		CloneableList list = new CloneableList();
		for (ColumnInfo2 col : cols) {
			// A column's alias is used in place of its name when the alias is non-empty.
			list.add(new NameItem(!StringUtils2.isNullOrEmpty(col.getAlias()) ? col.getAlias() : col.getName()));
		}

		ContainerNode qc = new ContainerNode(null);
		// The temp table shares the target's catalog and schema, and its name has "#Temp"
		// appended, so a target named Orders reads from Orders#Temp.
		qc.setFrom(new ScopeNode(targetTable.getCatalog(), targetTable.getSchema(), targetTable.getName() + "#Temp"));
		qc.setColumns(list);

		StatementNode select = new StatementNode(null);
		select.setTable(targetTable);
		select.setBody(qc);

		SqlWriter sql = SqlWriter.create();
		sql.write(select);

		return sql.toSql();
	}

	@Override
	protected String buildDeleteSql(CloneableList<LeafNode> tree) throws Exception {
		String table = SqlWriter.create().formatTable(targetTable);
		StringBuilder sql = new StringBuilder();
		// The statement is built from the formatted target table alone, giving DELETE FROM
		// followed by that name.
		sql.append("DELETE").append(" FROM ").append(table);
		return sql.toString();
	}

	@Override
	protected boolean isBulkDelete() {
		// Bulk mode applies when BatchOperationMode equals "General", ignoring case, or when the
		// query's operation mode is exactly "BULK_DELETE".
		return StringUtils2.equalsIgnoreCase("General", provider.getString(Expression.BatchOperationMode)) || StringUtils2.isEqual(provider.getOperationMode(statement.getQuery()), "BULK_DELETE");
	}

	@Override
	protected int getBatchSize() {
		return batchSize;
	}

	private CloneableList<LeafNode> keyList;
	@Override
	protected CloneableList<LeafNode> getKeys() throws Exception {
		// The first call fetches keys from the KeyListProvider service; later calls return the
		// cached list unless the fetch gave null.
		if (keyList == null)
			keyList = ((KeyListProvider)services.get(KeyListProvider.class)).getKeys(getMetadata(), this);
		return keyList;
	}
}
