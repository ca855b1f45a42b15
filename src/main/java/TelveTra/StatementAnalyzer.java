package TelveTra;

import java.util.HashSet;
import java.util.Set;

/**
 * Checks, before a statement runs, that each unqualified column its WHERE, GROUP BY, HAVING and
 * ORDER BY name is a column of one of its tables or an alias of its select list.
 */
class StatementAnalyzer
{
	private final ConnectionHolder connection;

	StatementAnalyzer(ConnectionHolder connection)
	{
		this.connection = connection;
	}

	/**
	 * Throws for the first unknown column. Returns without checking when the select is no
	 * ContainerNode or any table is a nested select.
	 */
	void analyze(ScalarStmt statement) throws Exception
	{
		if (!(statement.getSelect() instanceof ContainerNode))
		{
			return;
		}
		ContainerNode select = (ContainerNode) statement.getSelect();
		Set<String> names = new HashSet<String>();
		TablePlanContext tables = new TablePlanContext(connection, null);
		for (ScopeNode table : select.getTables())
		{
			if (table.getFilter() != null)
			{
				// A nested SELECT's columns are known only when it runs.
				return;
			}
			for (ColumnInfo2 column : tables.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null))
			{
				// Names are kept lower-cased, so the check ignores case.
				names.add(column.getName().toLowerCase());
			}
		}
		for (LeafNode item : select.getSelectItems())
		{
			if (item.hasAlias())
			{
				// Select-list aliases count too, so ORDER BY total passes where total is an alias.
				names.add(item.getAlias().toLowerCase());
			}
		}
		CloneableList<ChildNode> clauses = new CloneableList<ChildNode>();
		clauses.add(select.getWhere());
		clauses.addAll(select.getGroupBy());
		clauses.add(select.getHaving());
		for (OrderItem order : select.getOrderBy())
		{
			clauses.add(order.getExpression());
		}
		for (ChildNode clause : clauses)
		{
			if (clause == null)
			{
				continue;
			}
			for (LeafNode leaf : TreeWalker.collectLeaves(clause))
			{
				// Qualified names (t.col) are not checked.
				if (leaf instanceof NameItem && ((NameItem) leaf).getQualifier() == null && !names.contains(leaf.getName().toLowerCase()))
				{
					throw ErrorMessages2.create("", "The column '{0}' was not found.", leaf.getName());
				}
			}
		}
	}
}
