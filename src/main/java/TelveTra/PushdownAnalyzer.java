/*
 * Decides how much of a single SQL select a remote source can run itself. setContext reads
 * capability flags from the connection. plan then resolves the request, and analyze resets the
 * per-query state before analyzeSelect checks each clause against those flags. Each failing check
 * sets the result status and records the offending item per clause type in clauseItems and in the
 * flat restrictions list; WHERE comparisons that a subclass maps to a formula go into parameters.
 * All of this lives in instance fields, so plan runs under the instance lock; setContext must come
 * first, because the flags stay false until it runs.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Analyzes a select statement and its clauses for the parts that can be pushed down to the source.
 * When something is not supported, the status falls to partial or none and the unsupported parts are collected per clause.
 */
public class PushdownAnalyzer implements QueryPlanner {
	/**
	 * These strings are the values matched against sqlCapability, ignoring case; Partial is also
	 * the default when the option is unset.
	 */
	public static String STATUS_FULL = "Full";
	public static String STATUS_PARTIAL = "Partial";
	public static String STATUS_NO_FORMULA = "NoFormula";

	/**
	 * Capability flags, all set by loadCapabilities; each keeps Java's default false until
	 * setContext runs.
	 */
	protected boolean countSupported;
	protected boolean avgSupported;
	protected boolean maxSupported;
	protected boolean minSupported;
	protected boolean sumSupported;
	protected boolean countDistinctSupported;
	protected boolean stdevSupported;
	protected boolean stdevpSupported;
	protected boolean varSupported;
	protected boolean varpSupported;
	protected boolean leftJoinSupported;
	protected boolean rightJoinSupported;
	protected boolean fullJoinSupported;
	protected boolean innerJoinSupported;
	protected boolean crossJoinSupported;
	protected boolean naturalJoinSupported;
	protected boolean commaJoinSupported;
	protected boolean subqueriesSupported;
	protected boolean havingSupported;
	protected boolean orderBySupported;
	protected boolean groupBySupported;
	protected boolean limitSupported;
	protected boolean offsetSupported;
	protected boolean nestedTablesSupported;
	protected boolean unionSupported;

	protected ConnectionMetadata session;
	/**
	 * Set by analyze and read by the function lookups, which use the statement name as the lookup
	 * key.
	 */
	protected PlanRequest request;

	public static Object whereMarker = new Object(); // placeholder item for a WHERE clause kept local under partial capability
	/**
	 * Replaced by a fresh Complete result at the start of each analyze.
	 */
	private PushdownResult result;
	/**
	 * Flat list of every recorded item across clauses; null until the first addItem.
	 */
	private List<Object> restrictions;
	/**
	 * Clause type to recorded items; a key whose list is empty marks the whole clause without
	 * naming an item.
	 */
	private Hashtable<SqlClauseType, List<Object>> clauseItems = new Hashtable<SqlClauseType, List<Object>>();
	protected String sqlCapability;
	public static Object lock = new Object();
	/**
	 * Maps a WHERE comparison node to its formula; null until the first addParameter.
	 */
	private Hashtable<Object, Object> parameters;

	// region Interface

	@Override
	public QueryPlan plan(PlanRequest query) throws Exception {
		// analyze overwrites request, result, restrictions, clauseItems and parameters, so
		// concurrent plan calls on one instance are serialized here.
		synchronized (this) {
			if (session instanceof ConnectionHolder) {
				return analyze(PathResolver.resolve(query, ((ConnectionHolder) session).getConnection()));
			} else {
				return analyze(query);
			}
		}
	}

	@Override
	public QueryPlan fallbackPlan(PlanRequest query) throws Exception {
		// Returns None without inspecting the query.
		return new PushdownResult(PushdownStatus.None);
	}

	@Override
	public void setContext(ConnectionMetadata context) {
		session = context;
		// Flags are reloaded on every context change, so they always match the latest session.
		loadCapabilities();
	}

	// endregion

	/**
	 * Analyzes one select statement for all its clauses and marks those clauses that cannot be run directly on the remote server.
	 */
	protected QueryPlan analyzeSelect(RowFilter select) {
		// Both branches write into the same result and clause map, so items from either side
		// accumulate together.
		if (select instanceof UnionNode) {
			UnionNode union = (UnionNode) select;
			analyzeSelect(union.left());
			analyzeSelect(union.right());
			if (!isUnionPushable(union)) {
				result.setStatus(PushdownStatus.None);
				// A null item registers only the clause key, leaving restrictions untouched.
				addClause(null, SqlClauseType.Union);
			}
		} else if (select instanceof PlainSelect) {
			result.setStatus(PushdownStatus.None);
			addClause(null, SqlClauseType.None);
		}

		// Select list
		for (LeafNode item : select.selectItems()) {
			if (!isFunctionSupported(item)) {
				result.setStatus(PushdownStatus.Partial);
				addClause(item, SqlClauseType.SelectListItem);
			}
		}

		//From
		if (select instanceof ContainerNode) {
			for (ScopeNode table : ((ContainerNode) select).getTables()) {
				if (!isColumnPushable(table)) {
					result.setStatus(PushdownStatus.None);
					addClause(table, SqlClauseType.SubSelect);
				}
			}
		} else if (!isColumnPushable(select.source())) {
			result.setStatus(PushdownStatus.None);
			addClause(select.source(), SqlClauseType.SubSelect);
		}
		// Joins are checked one by one against the flag for their kind.
		CloneableList joins = select.joins();
		if (joins != null) {
			for (JoinItem join : (CloneableList<JoinItem>) joins) {
				if (!isJoinSupported(join)) {
					result.setStatus(PushdownStatus.None);
					addClause(join, SqlClauseType.Join);
				}
			}
		}
		if (select instanceof ContainerNode) {
			CloneableList tables = ((ContainerNode) select).getTables();
			// A multi-table FROM list marks the join unpushable when comma joins are not supported;
			// the whole table list is recorded.
			if (tables != null && tables.size() > 1 && !commaJoinSupported) {
				result.setStatus(PushdownStatus.None);
				addClause(tables, SqlClauseType.Join);
			}
		}

		// where
		if (select.where() != null) {
			// Formulas are gathered before any pushability test, so parameters are collected even
			// when WHERE stays local.
			collectFormulas(select.where());
			if (StringUtils2.equalsIgnoreCase(STATUS_PARTIAL, sqlCapability)) {
				result.setStatus(PushdownStatus.Partial);
				// Adds the marker once per query: the second branch of a union finds the WHERE key
				// already present from the first.
				isPredicatePushable(select.where()); // collects restricted items
				if (!clauseItems.containsKey(SqlClauseType.Where)) {
					addClause(whereMarker, SqlClauseType.Where);
				}
			} else if (!isPredicatePushable(select.where())) {
				result.setStatus(PushdownStatus.Partial);
				// Outside Partial capability, WHERE is marked as a whole with no item.
				addClause(null, SqlClauseType.Where);
			}
		}

		// group by
		if (select.groupBy() != null) {
			for (ChildNode groupItem : select.groupBy()) {
				if (!isGroupByPushable(groupItem)) {
					result.setStatus(PushdownStatus.Partial);
					addClause(groupItem, SqlClauseType.Grouping);
				}
			}
		}

		// having
		if (select instanceof ContainerNode && ((ContainerNode) select).having() != null && !isHavingPushable(((ContainerNode) select).having())) {
			result.setStatus(PushdownStatus.Partial);
			addClause(null, SqlClauseType.Having);
		}

		// order
		if (select.orderBy() != null) {
			for (OrderItem orderItem : select.orderBy()) {
				if (!isOrderByPushable(orderItem)) {
					result.setStatus(PushdownStatus.Partial);
					addClause(orderItem, SqlClauseType.OrderBy);
				}
			}
		}

		// limit
		if (select.limit() != null && !isLimitPushable(select.limit())) {
			result.setStatus(PushdownStatus.Partial);
			addClause(select.limit(), SqlClauseType.Limit);
		}

		// offset
		if (select.offset() != null) {
			ChildNode offsetNode = select.offset();
			// A non-literal offset, or one whose value cannot be read, counts as positive, so it is
			// checked too.
			int offset = 1;
			if (offsetNode.isLiteral()) {
				OffsetValue value = offsetNode.getValue();
				try {
					// A literal 0 leaves offset at 0 and skips the check, so OFFSET 0 is never
					// recorded; if reading the value throws, offset stays 1 and the check runs.
					offset = value.valueOr(-1);
				} catch (Exception error) {
				}
			}
			if (offset > 0 && !isOffsetPushable(offsetNode)) {
				result.setStatus(PushdownStatus.Partial);
				addClause(select.offset(), SqlClauseType.Offset);
			}
		}

		onAnalyzed(select); // allow subclasses to adjust the status
		// Items and clauses are attached only for Partial or None; parameters are attached in
		// every case, possibly as null.
		if (result.getStatus() == PushdownStatus.Partial || result.getStatus() == PushdownStatus.None) {
			result.setItems(restrictions);
			result.setClauses(clauseItems);
		}
		result.setParameters(parameters);
		// Returns the shared result object, which the next analyze replaces.
		return result;
	}

	/**
	 * Hook called after all clauses of a select have been analyzed.
	 */
	protected void onAnalyzed(RowFilter select) {
	}

	protected boolean isJoinSupported(JoinItem join) {
		// Any join kind not listed falls to default and counts as unsupported.
		switch (join.kind()) {
		case LEFT:
			return leftJoinSupported;
		case RIGHT:
			return rightJoinSupported;
		case FULL:
			return fullJoinSupported;
		case INNER:
			return innerJoinSupported;
		case CROSS:
			return crossJoinSupported;
		case NATURAL:
			return naturalJoinSupported;
		case COMMA:
			return commaJoinSupported;
		default:
			return false;
		}
	}

	/**
	 * Checks whether a select-list item can be evaluated by the source.
	 */
	protected boolean isFunctionSupported(LeafNode item) {
		if (item instanceof FunctionDef) {
			String name = item.name();
			// The item is resolved before its name is matched against the aggregate flags.
			item.resolve();
			// Names match ignoring case, and COUNT and COUNT_BIG share the count flag.
			if (!countSupported && (StringUtils2.equalsIgnoreCase("COUNT", name) || StringUtils2.equalsIgnoreCase("COUNT_BIG", name))) {
				return false;
			} else if (!avgSupported && StringUtils2.equalsIgnoreCase("AVG", name)) {
				return false;
			} else if (!maxSupported && StringUtils2.equalsIgnoreCase("MAX", name)) {
				return false;
			} else if (!minSupported && StringUtils2.equalsIgnoreCase("MIN", name)) {
				return false;
			} else if (!sumSupported && StringUtils2.equalsIgnoreCase("SUM", name)) {
				return false;
			} else if (!countDistinctSupported && StringUtils2.equalsIgnoreCase("COUNT_DISTINCT", name)) {
				return false;
			} else if (!stdevSupported && StringUtils2.equalsIgnoreCase("STDEV", name)) {
				return false;
			} else if (!stdevpSupported && StringUtils2.equalsIgnoreCase("STDEVP", name)) {
				return false;
			} else if (!varSupported && StringUtils2.equalsIgnoreCase("VAR", name)) {
				return false;
			} else if (!varpSupported && StringUtils2.equalsIgnoreCase("VARP", name)) {
				return false;
			}

			if (session != null) {
				// Relies on request having been set by analyze; the lookup is keyed by the
				// statement name.
				FunctionLookup lookup = session.getFunctionLookup(request.getStatement().getName());
				if (lookup != null) {
					ResultData formulaFunction;
					try {
						// A lookup that throws is treated like a missing function, and both make
						// the item unsupported.
						formulaFunction = lookup.lookup(item.name(), 2, null);
					} catch (Exception ex) {
						formulaFunction = null;
					}
					if (formulaFunction == null || formulaFunction instanceof ErrorResult) {
						return false;
					}
				}
			}
			// check nested functions
			for (ChildNode arg : ((FunctionDef) item).arguments()) {
				if (arg instanceof FunctionDef) {
					if (!isFunctionSupported((LeafNode) arg)) {
						return false;
					}
				}
			}
			return true;
		} else if (item instanceof SubqueryItem) {
			return subqueriesSupported;
		} else if (item instanceof NameItem) {
			return true;
		} else if (item instanceof ConstantColumn) {
			// Reads the SourceResolvesConstantColumns flag from the connection, false when unset.
			return ((ConnectionHolder) session).getFlag(Expression.SourceResolvesConstantColumns, false);
		} else if (item instanceof UnsupportedItem) {
			return false;
		} else {
			return false;
		}
	}

	protected boolean isColumnPushable(ScopeNode column) {
		// A derived table passes only when nested tables are supported; constant or correlated
		// sources, or names containing an aggregate, never pass.
		if (!nestedTablesSupported && column.isDerived()) {
			return false;
		}
		if (column.isConstant()) {
			return false;
		}
		if (column.isCorrelated()) {
			return false;
		}
		if (TreeWalker.containsAggregate(column.name())) {
			return false;
		}
		return true;
	}

	protected boolean isPredicatePushable(ChildNode node) {
		if (node instanceof LogicalNode) {
			LogicalNode logic = (LogicalNode) node;
			// Both sides are evaluated before combining, so items recorded by isProjectionPushable
			// are collected from both even when the left already fails.
			boolean left = isPredicatePushable(logic.left());
			boolean right = isPredicatePushable(logic.right());
			if (left && right)
				return true;
			else
				return false;
		} else if (node instanceof NotNode) {
			return isPredicatePushable(((NotNode) node).operand());
		} else if (node instanceof RefSource) {
			return subqueriesSupported;
		} else if (node instanceof SpanSource) {
			if (!nestedTablesSupported) {
				SpanSource span = (SpanSource) node;
				if (span.source().source().isDerived()) {
					return false;
				}
			}
			return subqueriesSupported;
		} else if (node instanceof ComparisonNode && (StringUtils2.equalsIgnoreCase(STATUS_NO_FORMULA, sqlCapability) || !subqueriesSupported)) {
			ComparisonNode comp = (ComparisonNode) node;
			boolean left = isProjectionPushable(comp.left());
			boolean right = isProjectionPushable(comp.right());
			if (left && right)
				return true;
			else
				return false;
		}
		// Any node type not handled above counts as pushable.
		return true;
	}

	protected boolean isProjectionPushable(ChildNode node) {
		// Function nodes are examined only under NoFormula capability, using the same lookup rules
		// as isFunctionSupported.
		if (node instanceof FunctionDef && StringUtils2.equalsIgnoreCase(STATUS_NO_FORMULA, sqlCapability)) {
			FunctionDef function = (FunctionDef) node;
			Object formulaFunction = null;
			if (session != null) {
				FunctionLookup lookup = session.getFunctionLookup(request.getStatement().getName());
				if (lookup != null) {
					try {
						formulaFunction = lookup.lookup(function.name(), 2, null);
					} catch (Exception ex) {
						formulaFunction = null;
					}
					if (formulaFunction == null || formulaFunction instanceof ErrorResult) {
						return false;
					}
				}
			}
			for (ChildNode arg : function.arguments()) {
				if (arg instanceof FunctionDef) {
					if (!isProjectionPushable(arg)) {
						return false;
					}
				}
			}
			return true;
		} else if (node instanceof ParameterNode) {
			if (!subqueriesSupported) {
				// Parameters are recorded in restrictions only, not under a clause type, whenever
				// subqueries are unsupported.
				addItem(node);
			}
			return subqueriesSupported;
		}
		return true;
	}

	private void collectFormulas(ChildNode node) {
		if (node instanceof LogicalNode) {
			LogicalNode logic = (LogicalNode) node;
			collectFormulas(logic.left());
			collectFormulas(logic.right());
		} else if (node instanceof NotNode) {
			collectFormulas(((NotNode) node).operand());
		} else if (node instanceof ComparisonNode) {
			ComparisonNode comp = (ComparisonNode) node;
			// Example: x IN (1, 2) with x a plain name is collected, while x = 1 is not.
			boolean collect = (comp.operator() == Operator.IN && comp.right() instanceof ListValue || node instanceof SpanSource)
					&& comp.left() instanceof NameItem;
			if (collect) {
				ScopeNode column = ((NameItem) comp.left()).column();
				if (column == null) {
					// A name with no resolved column falls back to the statement's select source.
					column = request.getStatement().getSelect().source();
				}
				// The base lookupFormula returns null, so no parameter is stored unless a subclass
				// overrides it.
				Object formulaFunction = lookupFormula(column, ((ComparisonNode) node).alias());
				if (formulaFunction != null) {
					addParameter(node, formulaFunction);
				}
			}
		}
	}

	protected Object lookupFormula(ScopeNode column, String alias) {
		return null;
	}

	protected boolean isHavingPushable(RefNode having) {
		// A missing HAVING counts as pushable; a present one needs the having flag and then
		// follows the predicate rules.
		if (having != null) {
			if (!havingSupported) {
				return false;
			} else {
				return isPredicatePushable(having);
			}
		} else {
			return true;
		}
	}

	protected boolean isOrderByPushable(OrderItem item) {
		// These checks return their flag and ignore the item; subclasses can override them to
		// inspect it.
		return orderBySupported;
	}

	protected boolean isGroupByPushable(ChildNode node) {
		return groupBySupported;
	}

	protected boolean isLimitPushable(ChildNode node) {
		return limitSupported;
	}

	protected boolean isOffsetPushable(ChildNode node) {
		return offsetSupported;
	}

	protected boolean isUnionPushable(UnionNode union) {
		return unionSupported;
	}

	protected boolean supportsCapability(String name) {
		// Any session that is not a ConnectionHolder reports no capability, so every flag stays
		// false.
		boolean supported = false;
		if (session instanceof ConnectionHolder) {
			ConnectionHolder core = (ConnectionHolder) session;
			supported = core.hasCapability(name);
		}
		return supported;
	}

	// region Clauses

	protected void addClause(Object item, SqlClauseType type) {
		List<Object> items = null;
		// The list is created on first use of a clause type, and duplicate items are not filtered.
		if (!clauseItems.containsKey(type)) {
			items = new ArrayList<Object>();
			clauseItems.put(type, items);
		} else
			items = clauseItems.get(type);
		if (item != null) {
			items.add(item);
			// A non-null item goes both into its clause list and into the flat restrictions list.
			addItem(item);
		}
	}

	// endregion

	// region Restrictions

	protected void addItem(Object item) {
		if (restrictions == null) {
			restrictions = new ArrayList<Object>();
		}
		restrictions.add(item);
	}

	protected void addParameter(Object parameter, Object value) {
		if (parameters == null) {
			parameters = new Hashtable<Object, Object>();
		}
		// Hashtable rejects null keys and values; collectFormulas only passes a non-null formula.
		parameters.put(parameter, value);
	}

	// endregion

	protected PushdownStatus getStatus() {
		// Valid only after analyze has created result.
		return result.getStatus();
	}

	/**
	 * Per-query state, including clauseItems and parameters, is reset here.
	 */
	private QueryPlan analyze(PlanRequest query) throws Exception {
		request = query;
		// handle default
		result = new PushdownResult(PushdownStatus.Complete);
		restrictions = null;
		clauseItems = new Hashtable<SqlClauseType, List<Object>>();
		parameters = null;

		// Only single-statement requests are analyzed; any other count returns a fresh Complete
		// result.
		if (query.getCount() == 1) // single statement
		{
			Statement statement = query.getStatement();

			// An unnamed statement cannot be looked up, so nothing is pushed down.
			if (statement.getName() == null) {
				return new PushdownResult(PushdownStatus.None);
			}
			RowFilter select = statement.getSelect();

			if (select != null) {
				return analyzeSelect(select);
			}
		}
		// Also reached when the statement has no select; a new result is returned, not the shared
		// one.
		return new PushdownResult(PushdownStatus.Complete);
	}

	private void loadCapabilities() {
		// aggs enables every aggregate listed here except countdistinct, which needs its own
		// capability.
		boolean allAgg = supportsCapability("aggs");
		countSupported = allAgg || supportsCapability("count");
		avgSupported = allAgg || supportsCapability("avg");
		maxSupported = allAgg || supportsCapability("max");
		minSupported = allAgg || supportsCapability("min");
		sumSupported = allAgg || supportsCapability("sum");
		countDistinctSupported = supportsCapability("countdistinct");
		stdevSupported = allAgg || supportsCapability("stdev");
		stdevpSupported = allAgg || supportsCapability("stdevp");
		varSupported = allAgg || supportsCapability("var");
		varpSupported = allAgg || supportsCapability("varp");
		boolean joins = supportsCapability("joins");
		// outerjoins enables left and right joins only, while joins enables every kind.
		boolean outerJoins = supportsCapability("outerjoins");
		leftJoinSupported = joins || outerJoins || supportsCapability("leftjoins");
		rightJoinSupported = joins || outerJoins || supportsCapability("rightjoins");
		fullJoinSupported = joins || supportsCapability("fulljoins");
		innerJoinSupported = joins || supportsCapability("innerjoins");
		crossJoinSupported = joins || supportsCapability("crossjoins");
		naturalJoinSupported = joins || supportsCapability("natualjoins");
		commaJoinSupported = joins || supportsCapability("commajoins");
		subqueriesSupported = supportsCapability("subqueries");
		unionSupported = supportsCapability("union");
		havingSupported = supportsCapability("having");
		orderBySupported = supportsCapability("orderby");
		groupBySupported = supportsCapability("groupby");
		limitSupported = supportsCapability("limit");
		offsetSupported = supportsCapability("offset");
		nestedTablesSupported = supportsCapability("nestedtables");
		if (session instanceof ConnectionHolder) {
			// The capability criterion comes from the connection option when available, otherwise
			// from ProcedureMap.defaults, defaulting to Partial in both cases.
			sqlCapability = ((ConnectionHolder) session).getOption(Expression.SQLCapabilityCriteria, STATUS_PARTIAL);
		} else
			sqlCapability = ProcedureMap.defaults.getOption(Expression.SQLCapabilityCriteria, STATUS_PARTIAL);
	}

}
