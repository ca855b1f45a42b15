package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a SELECT run over the rows of a plan in place of its FROM (a table-less SELECT over
 * DUAL's row): the plan's rows that meet the select's WHERE are the session rows over which the
 * WrapperResultSet gives the select's columns, each read from the session or evaluated here. An
 * item without an alias is labelled by its text.
 */
class TableResultSet extends WrapperResultSet
{
	public TableResultSet(ConnectionHolder connection, RowFilter select, PlanNode source) throws Exception
	{
		// The select is labelled and its rows filtered before the wrapper sees them, so the
		// filtered rows become the session rows.
		super(connection, labelled(select), new RequestOptions(matching(connection, select, source), true));
	}

	/** The select with each item that has no alias labelled by its text (a column by its name). */
	private static RowFilter labelled(RowFilter select)
	{
		// Only a ContainerNode carries select items to relabel; any other select is used
		// unchanged.
		if (!(select instanceof ContainerNode))
		{
			return select;
		}
		CloneableList<LeafNode> items = new CloneableList<LeafNode>();
		for (LeafNode item : select.getSelectItems())
		{
			items.add(item.hasAlias() ? item : item.withAlias(item.getIdentifier()));
		}
		// A clone is changed so that the caller's select keeps its unaliased items.
		ContainerNode copy = (ContainerNode) select.clone();
		copy.setColumns(items);
		return copy;
	}

	/** The source's rows that meet the select's WHERE (all of them without one). */
	private static PlanNode matching(ConnectionHolder connection, RowFilter select, PlanNode source) throws Exception
	{
		ChildNode where = select == null ? null : select.getWhere();
		if (where == null)
		{
			return source;
		}
		// Filtering reads the whole source into memory first, and the kept rows are then rebuilt
		// as a plan with the same columns.
		SelectRunner.RowSet read = SelectRunner.materialize(source);
		ValueFetcher fetcher = new ValueFetcher(connection, select, read.columns);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Object[] row : read.rows)
		{
			// The fetcher is pointed at each row before WHERE is evaluated against it.
			fetcher.setRow(read.columns, row);
			// Rows whose WHERE is not true are dropped.
			if (EvalContext.isTrue(fetcher.evaluate(where)))
			{
				rows.add(row);
			}
		}
		return new PlanBuilder(connection, null).withColumns(read.columns, rows).build();
	}
}
