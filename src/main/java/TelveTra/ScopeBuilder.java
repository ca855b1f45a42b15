package TelveTra;

/**
 * Resolves the table a job reads rows through: the statement's FROM table, named as the job
 * loaded it (its key among the job's tables, case ignored), with the statement's alias.
 */
final class ScopeBuilder
{
	private ScopeBuilder()
	{
	}

	public static ScopeNode build(ScalarStmt request, JobBase job) throws Exception
	{
		ScopeNode table = job.createScope();
		String name = table.getName();
		// A key equal to the name but for case replaces it, so lookups use the key's exact
		// spelling.
		for (String loaded : job.tables.keySet())
		{
			if (loaded.equalsIgnoreCase(name))
			{
				name = loaded;
			}
		}
		// The copy leaves the parent null.
		return new ScopeNode(table.getCatalog(), table.getSchema(), name, table.getAlias(), table.getJoinType(), table.getJoinCondition(), table.getFilter(), table.getIndexHint(), table.getLocation(), table.getOptions());
	}
}
