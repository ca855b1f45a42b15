package TelveTra;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs one SELECT body over the rows of its tables, in SQL's order: FROM with its joins, WHERE,
 * GROUP BY with the aggregates, HAVING, the select list, DISTINCT, ORDER BY, OFFSET and LIMIT.
 * The tables' rows come from the plan context; the expressions are evaluated by EvalContext.
 */
class SelectRunner
{
	private final TablePlanContext context;

	private final EvalContext eval;

	/** The statement's own SELECT, whose OFFSET the plan context applies. */
	private final RowFilter top;

	SelectRunner(TablePlanContext context, EvalContext eval, RowFilter top)
	{
		this.context = context;
		this.eval = eval;
		this.top = top;
		eval.setRunner(this);
	}

	/** A runner for a subquery of this one's expressions, evaluated in the given context. */
	SelectRunner nested(EvalContext inner)
	{
		return new SelectRunner(context, inner, null);
	}

	/** Rows with their columns, as the steps pass them on. */
	static final class RowSet
	{
		final ColumnInfo2[] columns;

		final List<Object[]> rows;

		RowSet(ColumnInfo2[] columns, List<Object[]> rows)
		{
			this.columns = columns;
			this.rows = rows;
		}
	}

	/** Reads a cursor's rows into memory. */
	static RowSet materialize(PlanNode plan) throws Exception
	{
		try
		{
			ColumnInfo2[] columns = plan.getColumns();
			List<Object[]> rows = new ArrayList<Object[]>();
			while (plan.next())
			{
				Object[] row = new Object[columns.length];
				for (int i = 0; i < row.length; i++)
				{
					row[i] = plan.wasNull(i) ? null : plan.getObject(i);
				}
				rows.add(row);
			}
			return new RowSet(columns, rows);
		}
		finally
		{
			plan.close();
		}
	}

	RowSet run(RowFilter select) throws Exception
	{
		return run(select, null);
	}

	/** Runs a SELECT over the given rows in place of its FROM (null: its own FROM). */
	@SuppressWarnings("unchecked")
	RowSet run(RowFilter select, RowSet rows) throws Exception
	{
		if (select instanceof UnionNode)
		{
			return union((UnionNode) select);
		}
		RowSet source = rows != null ? rows : from(select);
		if (select.getWhere() != null)
		{
			source = filter(source, select.getWhere());
		}
		List<LeafNode> items = expand(select.getSelectItems(), source.columns);
		boolean grouped = !select.getGroupBy().isEmpty() || hasAggregate(items) || select.getHaving() != null;
		RowSet result;
		List<Object[]> sortKeys;
		if (grouped)
		{
			Object[] grouping = group(source, select, items);
			result = (RowSet) grouping[0];
			// ORDER BY reads the aggregates from the groups' rows too
			eval.setAggregates((List<FunctionDef>) grouping[2], source.columns.length);
			try
			{
				sortKeys = order(select, result, (RowSet) grouping[1]);
			}
			finally
			{
				eval.setAggregates(null, 0);
			}
		}
		else
		{
			result = project(source, items);
			sortKeys = order(select, result, source);
		}
		if (select.isDistinct())
		{
			distinct(result, sortKeys);
		}
		if (sortKeys != null)
		{
			sort(result, sortKeys, select.getOrderBy());
		}
		page(result, select);
		return result;
	}

	// ---- FROM ----

	private RowSet from(RowFilter select) throws Exception
	{
		List<ScopeNode> tables = select.getTables();
		if (tables == null || tables.isEmpty() || tables.size() == 1 && tables.get(0).isDual())
		{
			List<Object[]> one = new ArrayList<Object[]>();
			one.add(new Object[0]);
			return new RowSet(new ColumnInfo2[0], one);
		}
		RowSet result = context.readTable(tables.get(0), this, select);
		for (int i = 1; i < tables.size(); i++)
		{
			ScopeNode table = tables.get(i);
			result = join(result, context.readTable(table, this, select), table.getJoinType(), table.getJoinCondition());
		}
		return result;
	}

	private RowSet join(RowSet left, RowSet right, JoinType type, ChildNode condition) throws Exception
	{
		ColumnInfo2[] columns = concat(left.columns, right.columns);
		List<Object[]> rows = new ArrayList<Object[]>();
		boolean[] rightMatched = new boolean[right.rows.size()];
		for (Object[] l : left.rows)
		{
			boolean matched = false;
			for (int r = 0; r < right.rows.size(); r++)
			{
				Object[] row = concat(l, right.rows.get(r));
				if (condition == null || type == JoinType.CROSS || type == JoinType.COMMA || EvalContext.isTrue(evaluate(columns, row, condition)))
				{
					rows.add(row);
					matched = true;
					rightMatched[r] = true;
				}
			}
			if (!matched && (type == JoinType.LEFT || type == JoinType.FULL))
			{
				rows.add(concat(l, new Object[right.columns.length]));
			}
		}
		if (type == JoinType.RIGHT || type == JoinType.FULL)
		{
			for (int r = 0; r < right.rows.size(); r++)
			{
				if (!rightMatched[r])
				{
					rows.add(concat(new Object[left.columns.length], right.rows.get(r)));
				}
			}
		}
		return new RowSet(columns, rows);
	}

	private static <T> T[] concat(T[] a, T[] b)
	{
		T[] result = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	// ---- WHERE, HAVING ----

	private Object evaluate(ColumnInfo2[] columns, Object[] row, ChildNode expression) throws Exception
	{
		eval.setRow(columns, row);
		return eval.evaluate(expression);
	}

	private RowSet filter(RowSet source, ChildNode condition) throws Exception
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Object[] row : source.rows)
		{
			if (EvalContext.isTrue(evaluate(source.columns, row, condition)))
			{
				rows.add(row);
			}
		}
		return new RowSet(source.columns, rows);
	}

	// ---- select list ----

	/** The select list with each * (or t.*) replaced by the columns it stands for, under their labels. */
	private static List<LeafNode> expand(List<LeafNode> items, ColumnInfo2[] columns)
	{
		List<LeafNode> result = new ArrayList<LeafNode>();
		for (LeafNode item : items)
		{
			if (item instanceof MarkerNode)
			{
				ScopeNode qualifier = item.getScope();
				for (ColumnInfo2 column : columns)
				{
					if (qualifier == null || qualifier.getName() == null || qualifier.getName().equalsIgnoreCase(column.getTableAlias()) || qualifier.getName().equalsIgnoreCase(column.getTable()))
					{
						result.add(new NameItem(column.getTableAlias() == null ? null : new ScopeNode(column.getTableAlias()), column.getName(), column.getDataType()).withAlias(column.getLabel()));
					}
				}
			}
			else
			{
				result.add(item);
			}
		}
		return result;
	}

	/** The label of a select item: its alias, a column's name, or the expression's text. */
	private static String label(LeafNode item)
	{
		if (item.hasAlias())
		{
			return item.getAlias();
		}
		return item instanceof NameItem ? item.getName() : item.toSql();
	}

	/** The column a select item makes: a source column keeps its metadata, an expression gets the type of its first value. */
	private static ColumnInfo2 describe(LeafNode item, ColumnInfo2 source, Object sample, int index)
	{
		ResultColumnInfo column = source != null ? new ResultColumnInfo(source) : new ResultColumnInfo(label(item), sqlType(sample));
		column.index = index;
		column.label = label(item);
		return column;
	}

	/** The SQL type of a computed value. */
	static int sqlType(Object value)
	{
		if (value instanceof Integer || value instanceof Short || value instanceof Byte)
		{
			return Types.INTEGER;
		}
		if (value instanceof Long)
		{
			return Types.BIGINT;
		}
		if (value instanceof Double || value instanceof Float)
		{
			return Types.DOUBLE;
		}
		if (value instanceof java.math.BigDecimal)
		{
			return Types.DECIMAL;
		}
		if (value instanceof Boolean)
		{
			return Types.BOOLEAN;
		}
		if (value instanceof DateValue)
		{
			int kind = ((DateValue) value).getKind();
			return kind == DateValue.KIND_DATE ? Types.DATE : kind == DateValue.KIND_TIME ? Types.TIME : Types.TIMESTAMP;
		}
		if (value instanceof byte[])
		{
			return Types.VARBINARY;
		}
		return Types.VARCHAR;
	}

	/** The source column a select item names, or null for an expression. */
	private ColumnInfo2 sourceColumn(LeafNode item, ColumnInfo2[] columns)
	{
		if (!(item instanceof NameItem))
		{
			return null;
		}
		int i = eval.indexOf(columns, (NameItem) item);
		return i < 0 ? null : columns[i];
	}

	private RowSet project(RowSet source, List<LeafNode> items) throws Exception
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Object[] row : source.rows)
		{
			Object[] values = new Object[items.size()];
			for (int i = 0; i < values.length; i++)
			{
				values[i] = evaluate(source.columns, row, items.get(i));
			}
			rows.add(values);
		}
		ColumnInfo2[] columns = new ColumnInfo2[items.size()];
		for (int i = 0; i < columns.length; i++)
		{
			columns[i] = describe(items.get(i), sourceColumn(items.get(i), source.columns), rows.isEmpty() ? null : rows.get(0)[i], i + 1);
		}
		return new RowSet(columns, rows);
	}

	// ---- GROUP BY ----

	static boolean hasAggregate(List<LeafNode> items)
	{
		for (LeafNode item : items)
		{
			if (containsAggregate(item))
			{
				return true;
			}
		}
		return false;
	}

	/** Whether an expression holds a subquery (a scalar one or an EXISTS). */
	static boolean hasSubquery(ChildNode node)
	{
		if (node instanceof SubqueryItem || node instanceof RefSource)
		{
			return true;
		}
		for (ChildNode operand : node.getOperands())
		{
			if (operand != null && hasSubquery(operand))
			{
				return true;
			}
		}
		return false;
	}

	private static boolean containsAggregate(ChildNode node)
	{
		List<FunctionDef> found = new ArrayList<FunctionDef>();
		aggregates(node, found);
		return !found.isEmpty();
	}

	/** Collects the aggregate calls of an expression. */
	private static void aggregates(ChildNode node, List<FunctionDef> found)
	{
		if (node instanceof FunctionDef && ((FunctionDef) node).isAggregate())
		{
			found.add((FunctionDef) node);
			return;
		}
		if (node instanceof SubqueryItem)
		{
			return;
		}
		for (ChildNode operand : node.getOperands())
		{
			if (operand != null)
			{
				aggregates(operand, found);
			}
		}
	}

	/**
	 * Groups the rows by the GROUP BY expressions (one group for all rows when there are none),
	 * computes each aggregate per group, keeps the groups HAVING accepts, and evaluates the select
	 * list per group. Returns the result, the groups' rows (a representative row with the
	 * aggregates' values after it) and the aggregate calls, for ORDER BY.
	 */
	private Object[] group(RowSet source, RowFilter select, List<LeafNode> items) throws Exception
	{
		List<ChildNode> keys = select.getGroupBy();
		List<FunctionDef> calls = new ArrayList<FunctionDef>();
		for (LeafNode item : items)
		{
			aggregates(item, calls);
		}
		if (select.getHaving() != null)
		{
			aggregates(select.getHaving(), calls);
		}
		for (OrderItem order : select.getOrderBy())
		{
			aggregates(order.getExpression(), calls);
		}
		Map<List<Object>, Object[]> groups = new LinkedHashMap<List<Object>, Object[]>();
		Map<List<Object>, AggregateFunction[]> accumulators = new LinkedHashMap<List<Object>, AggregateFunction[]>();
		for (Object[] row : source.rows)
		{
			List<Object> key = new ArrayList<Object>();
			for (ChildNode expression : keys)
			{
				key.add(evaluate(source.columns, row, expression));
			}
			AggregateFunction[] state = accumulators.get(key);
			if (state == null)
			{
				state = new AggregateFunction[calls.size()];
				for (int i = 0; i < state.length; i++)
				{
					state[i] = AggregateFunction.create(calls.get(i));
				}
				accumulators.put(key, state);
				groups.put(key, row);
			}
			for (int i = 0; i < state.length; i++)
			{
				List<ChildNode> arguments = calls.get(i).getArguments();
				boolean star = arguments.isEmpty() || arguments.get(0) instanceof MarkerNode;
				state[i].add(star ? Boolean.TRUE : evaluate(source.columns, row, arguments.get(0)));
			}
		}
		if (groups.isEmpty() && keys.isEmpty())
		{
			AggregateFunction[] state = new AggregateFunction[calls.size()];
			for (int i = 0; i < state.length; i++)
			{
				state[i] = AggregateFunction.create(calls.get(i));
			}
			accumulators.put(new ArrayList<Object>(), state);
			groups.put(new ArrayList<Object>(), new Object[source.columns.length]);
		}
		// Each group's row is its first source row followed by the aggregates' results, and each
		// aggregate call is read from there as a column of its own.
		ColumnInfo2[] groupColumns = Arrays.copyOf(source.columns, source.columns.length + calls.size());
		for (int i = 0; i < calls.size(); i++)
		{
			groupColumns[source.columns.length + i] = new ResultColumnInfo(calls.get(i).toSql(), Types.OTHER);
		}
		eval.setAggregates(calls, source.columns.length);
		List<Object[]> groupRows = new ArrayList<Object[]>();
		List<Object[]> rows = new ArrayList<Object[]>();
		try
		{
			for (Map.Entry<List<Object>, Object[]> entry : groups.entrySet())
			{
				AggregateFunction[] state = accumulators.get(entry.getKey());
				Object[] row = Arrays.copyOf(entry.getValue(), groupColumns.length);
				for (int i = 0; i < state.length; i++)
				{
					row[source.columns.length + i] = state[i].result();
				}
				if (select.getHaving() != null && !EvalContext.isTrue(evaluate(groupColumns, row, select.getHaving())))
				{
					continue;
				}
				Object[] values = new Object[items.size()];
				for (int i = 0; i < values.length; i++)
				{
					values[i] = evaluate(groupColumns, row, items.get(i));
				}
				rows.add(values);
				groupRows.add(row);
			}
		}
		finally
		{
			eval.setAggregates(null, 0);
		}
		ColumnInfo2[] columns = new ColumnInfo2[items.size()];
		for (int i = 0; i < columns.length; i++)
		{
			columns[i] = describe(items.get(i), containsAggregate(items.get(i)) ? null : sourceColumn(items.get(i), source.columns), rows.isEmpty() ? null : rows.get(0)[i], i + 1);
		}
		return new Object[] {new RowSet(columns, rows), new RowSet(groupColumns, groupRows), calls};
	}

	// ---- DISTINCT, ORDER BY, OFFSET, LIMIT ----

	private static void distinct(RowSet result, List<Object[]> sortKeys)
	{
		Set<List<Object>> seen = new HashSet<List<Object>>();
		List<Object[]> rows = new ArrayList<Object[]>();
		List<Object[]> keys = new ArrayList<Object[]>();
		for (int i = 0; i < result.rows.size(); i++)
		{
			if (seen.add(Arrays.asList(result.rows.get(i))))
			{
				rows.add(result.rows.get(i));
				if (sortKeys != null)
				{
					keys.add(sortKeys.get(i));
				}
			}
		}
		result.rows.clear();
		result.rows.addAll(rows);
		if (sortKeys != null)
		{
			sortKeys.clear();
			sortKeys.addAll(keys);
		}
	}

	/**
	 * The ORDER BY keys of each result row: a select item named by its alias or position, else the
	 * expression evaluated on the row the result row came from. Null without ORDER BY.
	 */
	private List<Object[]> order(RowFilter select, RowSet result, RowSet source) throws Exception
	{
		List<OrderItem> orderBy = select.getOrderBy();
		if (orderBy == null || orderBy.isEmpty())
		{
			return null;
		}
		List<Object[]> keys = new ArrayList<Object[]>();
		for (int r = 0; r < result.rows.size(); r++)
		{
			Object[] key = new Object[orderBy.size()];
			for (int k = 0; k < key.length; k++)
			{
				ChildNode expression = orderBy.get(k).getExpression();
				int column = resultColumn(expression, result.columns);
				key[k] = column >= 0 ? result.rows.get(r)[column] : evaluate(source.columns, source.rows.get(r), expression);
			}
			keys.add(key);
		}
		return keys;
	}

	/** The result column an ORDER BY item names: by position, by label, or -1. */
	private static int resultColumn(ChildNode expression, ColumnInfo2[] columns)
	{
		if (expression instanceof LiteralNode && expression.getValue().getRawValue() instanceof Number)
		{
			int position = ((Number) expression.getValue().getRawValue()).intValue();
			if (position >= 1 && position <= columns.length)
			{
				return position - 1;
			}
		}
		if (expression instanceof NameItem && ((NameItem) expression).getQualifier() == null)
		{
			for (int i = 0; i < columns.length; i++)
			{
				if (((NameItem) expression).getName().equalsIgnoreCase(columns[i].getLabel()))
				{
					return i;
				}
			}
		}
		return -1;
	}

	private static void sort(RowSet result, final List<Object[]> keys, final List<OrderItem> orderBy)
	{
		Integer[] order = new Integer[result.rows.size()];
		for (int i = 0; i < order.length; i++)
		{
			order[i] = i;
		}
		Arrays.sort(order, new Comparator<Integer>()
		{
			public int compare(Integer a, Integer b)
			{
				for (int k = 0; k < orderBy.size(); k++)
				{
					Object x = keys.get(a)[k];
					Object y = keys.get(b)[k];
					OrderItem item = orderBy.get(k);
					int c;
					if (x == null || y == null)
					{
						// Nulls sort first ascending and last descending unless NULLS FIRST/LAST says otherwise.
						c = x == y ? 0 : (x == null ? -1 : 1);
						if (item.getNullOrder() != 0)
						{
							c = x == y ? 0 : ((x == null) == (item.getNullOrder() > 0) ? -1 : 1);
							if (c != 0)
							{
								return c;
							}
						}
					}
					else
					{
						c = EvalContext.compare(x, y);
					}
					if (c != 0)
					{
						return item.isDescending() ? -c : c;
					}
				}
				return a - b;
			}
		});
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Integer i : order)
		{
			rows.add(result.rows.get(i));
		}
		result.rows.clear();
		result.rows.addAll(rows);
	}

	private void page(RowSet result, RowFilter select) throws Exception
	{
		int offset = count(select.getOffset());
		int limit = count(select.getLimit());
		// The plan context skips the top select's OFFSET, so its LIMIT counts the rows after it.
		int from = select == top ? 0 : Math.min(Math.max(offset, 0), result.rows.size());
		int to = limit < 0 ? result.rows.size() : Math.min(result.rows.size(), Math.max(offset, 0) + limit);
		List<Object[]> rows = new ArrayList<Object[]>(result.rows.subList(from, to));
		result.rows.clear();
		result.rows.addAll(rows);
	}

	/** The value of a LIMIT or OFFSET, -1 where there is none. */
	private int count(ChildNode node) throws Exception
	{
		if (node == null)
		{
			return -1;
		}
		return count(evaluate(new ColumnInfo2[0], new Object[0], node));
	}

	/** The evaluated value of a LIMIT or OFFSET as a count, -1 where it is null. */
	static int count(Object value)
	{
		return value == null ? -1 : ((Number) (value instanceof Number ? value : Long.valueOf(value.toString().trim()))).intValue();
	}

	// ---- UNION ----

	private RowSet union(UnionNode union) throws Exception
	{
		RowSet left = run(union.getLeft());
		RowSet right = run(union.getRight());
		if (left.columns.length != right.columns.length)
		{
			throw new ProcessingException("Union", "The queries of a UNION must have the same number of columns.");
		}
		List<Object[]> rows = new ArrayList<Object[]>(left.rows);
		rows.addAll(right.rows);
		RowSet result = new RowSet(left.columns, rows);
		if (!union.isAll())
		{
			distinct(result, null);
		}
		List<Object[]> keys = order(union, result, result);
		if (keys != null)
		{
			sort(result, keys, union.getOrderBy());
		}
		page(result, union);
		return result;
	}
}
