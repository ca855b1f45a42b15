package TelveTra;

import java.util.regex.Pattern;

/**
 * Finds things in parsed queries: the items of a body or expression, the bodies nested in it,
 * its table references; and tells names of tables and functions apart.
 */
public final class TreeWalker
{
	private static final String[] AGGREGATES = { "COUNT", "COUNT_BIG", "COUNT_DISTINCT", "SUM", "AVG", "MIN", "MAX",
		"STDEV", "STDEVP", "VAR", "VARP", "GROUP_CONCAT", "STRING_AGG" };
	private static final Pattern AGGREGATE_CALL;

	static {
		// Builds "(?i)\b(COUNT|COUNT_BIG|...)\s*\(": a whole name in any case, then "(". For
		// example, "sum (x)" matches, while "my_sum(x)" and a bare "COUNT" do not.
		StringBuilder sb = new StringBuilder("(?i)\\b(");
		for (int i = 0; i < AGGREGATES.length; i++)
			sb.append(i > 0 ? "|" : "").append(AGGREGATES[i]);
		AGGREGATE_CALL = Pattern.compile(sb.append(")\\s*\\(").toString());
	}

	private TreeWalker()
	{
	}

	public static boolean isAggregateName(String name)
	{
		// Null gives false; any other name must equal an aggregate exactly, ignoring case.
		if (name == null)
			return false;
		for (String aggregate : AGGREGATES) {
			if (aggregate.equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	/** True when the text holds a call of an aggregate function. */
	public static boolean containsAggregate(String text)
	{
		return text != null && AGGREGATE_CALL.matcher(text).find();
	}

	/** True for a missing table name, DUAL or the dummy table a body without one is given: a select that reads no table. */
	public static boolean isNoTable(String name)
	{
		// Only the blank test trims, so " DUAL" with a space does not count as DUAL.
		return name == null || name.trim().length() == 0 || "DUAL".equalsIgnoreCase(name) || "#DUMMY".equalsIgnoreCase(name);
	}

	/** True for a temporary table: '#name' or 'name#TEMP'. */
	public static boolean isTempTable(String name)
	{
		// The "#TEMP" suffix is matched in any case, for example "t#temp".
		return name != null && (name.startsWith("#") || name.toUpperCase().endsWith("#TEMP"));
	}

	/**
	 * Adds to out the items of the list that the scorer scores 0 or more, once for each name
	 * (ignoring case); returns out.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static CloneableList collect(CloneableList items, CloneableList out, Scorer scorer)
	{
		for (Object item : items) {
			// Entries that are not LeafNodes, and items the scorer puts below 0, are skipped.
			if (!(item instanceof LeafNode) || scorer.score((Marker2) item) < 0)
				continue;
			boolean seen = false;
			// Entries already in out count as seen, and the first item of a name wins. An item
			// with a null name never matches, so each one is added.
			for (Object kept : out) {
				if (kept instanceof LeafNode && ((LeafNode) kept).getName() != null
					&& ((LeafNode) kept).getName().equalsIgnoreCase(((LeafNode) item).getName()))
					seen = true;
			}
			if (!seen)
				out.add(item);
		}
		return out;
	}

	/** Every item of an expression, the expression itself included, not entering subqueries. */
	public static CloneableList<LeafNode> collectLeaves(ChildNode node)
	{
		CloneableList<LeafNode> out = new CloneableList<LeafNode>();
		addLeaves(node, out);
		return out;
	}

	/** Every item of a body: select list, join conditions, WHERE, GROUP BY, HAVING, ORDER BY. */
	public static CloneableList<LeafNode> collectLeaves(ContainerNode body)
	{
		CloneableList<LeafNode> out = new CloneableList<LeafNode>();
		// Order: select items, join conditions, WHERE, GROUP BY, HAVING, ORDER BY.
		for (LeafNode item : body.getSelectItems())
			addLeaves(item, out);
		for (ScopeNode table : body.getTables())
			addLeaves(table.getJoinCondition(), out);
		addLeaves(body.getWhere(), out);
		for (ChildNode group : body.getGroupBy())
			addLeaves(group, out);
		addLeaves(body.getHaving(), out);
		for (OrderItem item : body.getOrderBy())
			addLeaves(item.getExpression(), out);
		return out;
	}

	private static void addLeaves(ChildNode node, CloneableList<LeafNode> out)
	{
		if (node == null)
			return;
		// The node comes before its operands, in pre-order.
		if (node instanceof LeafNode)
			out.add((LeafNode) node);
		for (ChildNode operand : node.getOperands())
			addLeaves(operand, out);
	}

	/** The bodies an expression node holds itself: a scalar subquery, EXISTS or IN (SELECT). */
	public static CloneableList<RowFilter> ownBodies(ChildNode node)
	{
		CloneableList<RowFilter> out = new CloneableList<RowFilter>();
		// At most one body; any other node gives an empty list.
		if (node instanceof SubqueryItem)
			out.add(((SubqueryItem) node).getQuery());
		else if (node instanceof RefSource)
			out.add(((RefSource) node).getFilter());
		return out;
	}

	/** The bodies nested directly in a body: its derived tables and the subqueries of its expressions. */
	public static CloneableList<RowFilter> nestedBodies(RowFilter body)
	{
		CloneableList<RowFilter> out = new CloneableList<RowFilter>();
		if (body instanceof UnionNode) {
			out.add(((UnionNode) body).getLeft());
			out.add(((UnionNode) body).getRight());
			return out;
		}
		if (!(body instanceof ContainerNode))
			return out;
		ContainerNode select = (ContainerNode) body;
		for (ScopeNode table : select.getTables()) {
			// Derived tables come first, then the subqueries of the expressions in clause order.
			if (table.getFilter() != null)
				out.add(table.getFilter());
		}
		CloneableList<ChildNode> expressions = new CloneableList<ChildNode>();
		expressions.addAll(select.getSelectItems());
		// WHERE and HAVING may be null; addBodies skips null.
		expressions.add(select.getWhere());
		expressions.addAll(select.getGroupBy());
		expressions.add(select.getHaving());
		for (OrderItem item : select.getOrderBy())
			expressions.add(item.getExpression());
		for (ChildNode expression : expressions)
			addBodies(expression, out);
		return out;
	}

	private static void addBodies(ChildNode node, CloneableList<RowFilter> out)
	{
		if (node == null)
			return;
		// A SubqueryItem's operands are not searched beyond its own query. A RefSource is searched
		// further.
		out.addAll(ownBodies(node));
		if (node instanceof SubqueryItem)
			return;
		for (ChildNode operand : node.getOperands())
			addBodies(operand, out);
	}

	/** The EXISTS and IN (SELECT) conditions of WHERE and HAVING. */
	public static CloneableList<RefNode> collectSubqueryConditions(ContainerNode body)
	{
		CloneableList<RefNode> out = new CloneableList<RefNode>();
		addConditions(body.getWhere(), out);
		addConditions(body.getHaving(), out);
		return out;
	}

	private static void addConditions(ChildNode node, CloneableList<RefNode> out)
	{
		if (node == null)
			return;
		// A matching condition is added whole and not searched further, so conditions nested in it
		// are not listed separately. A SpanSource must also be a RefNode.
		if (node instanceof RefSource || node instanceof SpanSource) {
			out.add((RefNode) node);
			return;
		}
		for (ChildNode operand : node.getOperands())
			addConditions(operand, out);
	}

	/** The table reference of the body that columns qualify with the name, or null. */
	public static ScopeNode findTable(RowFilter body, String name)
	{
		if (name == null)
			return null;
		for (ScopeNode table : body.getTables()) {
			// Matches the alias or the table name, ignoring case; the first table in order wins.
			if (name.equalsIgnoreCase(table.getReferenceName()) || name.equalsIgnoreCase(table.getTable()))
				return table;
		}
		return null;
	}

	/** True when a qualified name of the body (or a body nested in it) names no table of its own. */
	public static boolean hasOuterReference(RowFilter body)
	{
		if (body instanceof UnionNode)
			return hasOuterReference(((UnionNode) body).getLeft()) || hasOuterReference(((UnionNode) body).getRight());
		// Only the leaves of this body are checked. Any body other than a UnionNode must be a
		// ContainerNode.
		for (LeafNode leaf : ((ContainerNode) body).getLeaves()) {
			ScopeNode qualifier = leaf.getScope();
			if (qualifier != null && findTable(body, qualifier.getReferenceName()) == null)
				return true;
		}
		return false;
	}

	/** True when two expressions are written alike (ignoring case and aliases). */
	public static boolean sameExpression(ChildNode a, ChildNode b)
	{
		ChildNode left = a instanceof ExpressionItem ? ((ExpressionItem) a).resolve() : a;
		ChildNode right = b instanceof ExpressionItem ? ((ExpressionItem) b).resolve() : b;
		// The SQL text is compared ignoring case, so expressions that are equal but written
		// differently do not match.
		return left.toSql().equalsIgnoreCase(right.toSql());
	}

	/** The tables of a FROM clause, in order; null without one. */
	public static CloneableList<ScopeNode> collectScopes(FromClause from)
	{
		// A missing FROM gives null, not an empty list; callers must tell the two apart.
		if (from == null)
			return null;
		CloneableList<ScopeNode> tables = new CloneableList<ScopeNode>();
		tables.addAll(from.getTables());
		return tables;
	}

	/** The tables the filter's criteria name through qualified columns. */
	public static CloneableList<ScopeNode> collectFilterScopes(RowFilter filter)
	{
		CloneableList<ScopeNode> scopes = new CloneableList<ScopeNode>();
		if (filter.getCriteria() != null) {
			for (LeafNode leaf : collectLeaves(filter.getCriteria())) {
				// Each scope is listed once (by equals), in the order it is first named.
				if (leaf.getScope() != null && !scopes.contains(leaf.getScope()))
					scopes.add(leaf.getScope());
			}
		}
		return scopes;
	}
}
