package TelveTra;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Evaluates the expressions of a parsed query against the current row, as SQL does: comparisons
 * and operators with a NULL operand give null (unknown); AND, OR and NOT follow three-valued
 * logic; numbers compare by value whatever their Java kind, text case-sensitively, dates as
 * dates. Function calls go through {@link FunctionCall} to the functions of the
 * {@link FunctionRegistry}; each call of the tree is compiled once and reused for every row.
 * During GROUP BY the aggregate calls are read from the row (see {@link #setAggregates}).
 */
public class EvalContext implements RowNumberContext
{
	private static final ValueEncoder CONVERTER = new ValueEncoder();

	private final QueryContext query;
	private final SqlTypeCaster caster = new SqlTypeCaster();
	/**
	 * Keyed by node identity: two calls with the same text but different nodes are compiled apart;
	 * each is compiled once and reused for every row.
	 */
	private final Map<ChildNode, Expression3> compiled = new IdentityHashMap<ChildNode, Expression3>();
	private ColumnInfo2[] columns = new ColumnInfo2[0];
	private Object[] values = new Object[0];
	private Object[] parameters = new Object[0];
	/**
	 * Raised by each setRow, so the first row is number 1.
	 */
	private long rowNumber;
	private List<FunctionDef> aggregates;
	private int aggregateOffset;
	private SelectRunner runner;
	/**
	 * The context of the query this one is nested in, while it runs a subquery; null otherwise.
	 */
	private EvalContext outer;
	/**
	 * Set when a name was read from the outer row; such subquery results are not cached.
	 */
	private boolean correlated;
	/**
	 * Subquery results by filter identity, kept only while they depend on no outer row.
	 */
	private final Map<RowFilter, List<Object>> subqueries = new IdentityHashMap<RowFilter, List<Object>>();

	public EvalContext()
	{
		this(new QueryContext(null, null, null));
	}

	public EvalContext(QueryContext query)
	{
		this.query = query == null ? new QueryContext(null, null, null) : query;
	}

	// ---- what the expressions are evaluated on ----

	/** The current row: its columns and their values, in the same order. */
	public void setRow(ColumnInfo2[] columns, Object[] values)
	{
		this.columns = columns == null ? new ColumnInfo2[0] : columns;
		this.values = values == null ? new Object[0] : values;
		// Counts every call, a null row as well.
		rowNumber++;
	}

	/** The values of the statement's parameters, the first for '?' number 1. */
	public void setParameters(Object[] parameters)
	{
		// With no parameters, any '?' gives "No value is given".
		this.parameters = parameters == null ? new Object[0] : parameters;
	}

	/**
	 * While groups are evaluated: the value of aggregate call i is in the row's column
	 * offset + i. Null calls end it.
	 */
	public void setAggregates(List<FunctionDef> calls, int offset)
	{
		this.aggregates = calls;
		this.aggregateOffset = offset;
	}

	/** The runner whose query these expressions belong to: it runs their subqueries. */
	void setRunner(SelectRunner runner)
	{
		this.runner = runner;
	}

	@Override
	public long getRowNumber()
	{
		return rowNumber;
	}

	// ---- what compiled expressions ask ----

	public QueryContext getMetadata()
	{
		return query;
	}

	public QueryContext getOptions()
	{
		return getMetadata();
	}

	public QueryContext getSession()
	{
		return getMetadata();
	}

	public QueryContext getSettings()
	{
		return getMetadata();
	}

	/** The function of the call's name, or null when none is. */
	public FunctionImpl resolveFunction(FunctionDef function)
	{
		return FunctionRegistry.lookup(function.getName());
	}

	/** Text literals passed to TIMESTAMP arguments are turned into dates. */
	public boolean convertsLiterals()
	{
		return true;
	}

	public SqlTypeCaster getConverter()
	{
		return caster;
	}

	/** The column of the current row an item names, or null. */
	public ColumnInfo2 findColumn(LeafNode item)
	{
		// Names look up by name, then label; other items by label alone.
		int i = item instanceof NameItem ? indexOf(columns, (NameItem) item) : labelIndex(columns, item.getIdentifier());
		return i < 0 ? null : columns[i];
	}

	public ColumnInfo2 getColumnInfo(LeafNode item)
	{
		return findColumn(item);
	}

	/**
	 * The position of the column a name refers to, or -1: by column name ignoring case (a
	 * qualified name first among the columns of that table, then by name alone when no column
	 * of that table has it), else by the columns' labels.
	 */
	public int indexOf(ColumnInfo2[] columns, NameItem name)
	{
		ScopeNode qualifier = name.getQualifier();
		if (qualifier != null)
		{
			for (int i = 0; i < columns.length; i++)
			{
				if (name.getName().equalsIgnoreCase(columns[i].getName()) && (matches(qualifier.getReferenceName(), columns[i].getTableAlias())
					|| matches(qualifier.getReferenceName(), columns[i].getTable()) || matches(qualifier.getTable(), columns[i].getTable())))
					return i;
			}
		}
		for (int i = 0; i < columns.length; i++)
		{
			if (name.getName().equalsIgnoreCase(columns[i].getName()))
				return i;
		}
		return labelIndex(columns, name.getName());
	}

	private static boolean matches(String a, String b)
	{
		// A null name never matches; equalsIgnoreCase(null) is false.
		return a != null && a.equalsIgnoreCase(b);
	}

	private static int labelIndex(ColumnInfo2[] columns, String label)
	{
		// A null label finds nothing.
		for (int i = 0; label != null && i < columns.length; i++)
		{
			if (label.equalsIgnoreCase(columns[i].getLabel()))
				return i;
		}
		return -1;
	}

	// ---- evaluation ----

	public Object evaluate(ChildNode node) throws Exception
	{
		// A NULL literal gives Java null.
		if (node instanceof LiteralNode)
			return node.getValue().isNull() ? null : node.getValue().getRawValue();
		if (node instanceof NameItem)
			return column((NameItem) node);
		if (node instanceof ParameterNode)
			return parameter((ParameterNode) node);
		if (node instanceof FunctionDef)
			return call((FunctionDef) node);
		if (node instanceof ExpressionItem)
			return evaluate(((ExpressionItem) node).resolve());
		if (node instanceof ExpressionNode)
			return operator((ExpressionNode) node);
		if (node instanceof ComparisonNode)
			return comparison((ComparisonNode) node);
		if (node instanceof LogicalNode)
			return logical((LogicalNode) node);
		if (node instanceof NotNode)
		{
			// NOT of unknown stays unknown.
			Object value = evaluate(((NotNode) node).operand());
			return value == null ? null : !isTrue(value);
		}
		if (node instanceof SubqueryItem)
		{
			List<Object> values = subquery(((SubqueryItem) node).getQuery());
			// A scalar subquery with no rows gives null; with several rows the first is taken.
			return values.isEmpty() ? null : values.get(0);
		}
		// True when the filter's subquery gives any row, even one whose value is null.
		if (node instanceof RefSource)
			return !subquery(((RefSource) node).getFilter()).isEmpty();
		throw ErrorMessages2.create("Formula", "The expression {0} can't be evaluated on a row.", node.toSql());
	}

	private Object column(NameItem name) throws ProcessingException
	{
		int i = indexOf(columns, name);
		// Not found here, or qualified by a table this row lacks: read from the outer row, which
		// may in turn ask its own outer.
		if (outer != null && (i < 0 || name.getQualifier() != null && !hasTable(name.getQualifier().getReferenceName())))
		{
			// a name of the query this subquery is nested in: its current row's value
			correlated = true;
			return outer.column(name);
		}
		// Also guards a column list longer than the row's values.
		if (i < 0 || i >= values.length)
			throw ErrorMessages2.create("Formula", "Unable to find the '{0}' column in the ResultSet.", name.getName());
		return values[i];
	}

	private boolean hasTable(String reference)
	{
		for (ColumnInfo2 column : columns)
		{
			if (matches(reference, column.getTableAlias()) || matches(reference, column.getTable()))
				return true;
		}
		return false;
	}

	/**
	 * The first column of a subquery's rows, the subquery run with this context's current row as
	 * its outer row; kept for the next rows when it names nothing of that row.
	 */
	private List<Object> subquery(RowFilter body) throws Exception
	{
		List<Object> values = subqueries.get(body);
		if (values != null)
			return values;
		// The inner context shares the parameters and links back so outer names resolve.
		EvalContext inner = new EvalContext(query);
		inner.parameters = parameters;
		inner.outer = this;
		values = new java.util.ArrayList<Object>();
		// Needs setRunner first; only the first column of each row is kept, an empty row as null.
		for (Object[] row : runner.nested(inner).run(body).rows)
			values.add(row.length == 0 ? null : row[0]);
		// Correlated results depend on the current outer row, so they are run again for each row.
		if (!inner.correlated)
			subqueries.put(body, values);
		return values;
	}

	private Object parameter(ParameterNode parameter) throws ProcessingException
	{
		// '?' numbers start at 1, so '?' number 1 is parameters[0].
		int i = parameter.getIndex() - 1;
		if (i < 0 || i >= parameters.length)
			throw ErrorMessages2.create("Formula", "No value is given for the parameter {0}.", parameter.getName());
		return parameters[i];
	}

	private Object call(FunctionDef call) throws Exception
	{
		if (aggregates != null)
		{
			for (int i = 0; i < aggregates.size(); i++)
			{
				// Matched by identity or identical SQL, so an aggregate written twice reads the
				// same column.
				if (aggregates.get(i) == call || aggregates.get(i).toSql().equals(call.toSql()))
					return values[aggregateOffset + i];
			}
		}
		// Locale.ROOT keeps the upper-casing the same under any default locale.
		String name = call.getName().toUpperCase(Locale.ROOT);
		List<ChildNode> args = call.getArguments();
		// Simple CASE: args[0] is the subject, then WHEN, THEN pairs and an optional ELSE last.
		// E.g. CASE x WHEN 1 THEN 'a' ELSE 'b' has args x, 1, 'a', 'b': the pair at 1 and 2 is
		// tried, then 'b' is left over as ELSE.
		if (name.equals("CASE") || name.equals("CASE_WHEN"))
		{
			boolean simple = name.equals("CASE");
			Object subject = simple ? evaluate(args.get(0)) : null;
			int i = simple ? 1 : 0;
			for (; i + 1 < args.size(); i += 2)
			{
				Object when = evaluate(args.get(i));
				// A null subject or WHEN never matches; in the searched form an unknown WHEN is
				// not true.
				if (simple ? subject != null && when != null && compare(subject, when) == 0 : isTrue(when))
					return evaluate(args.get(i + 1));
			}
			// No ELSE left over: null.
			return i < args.size() ? evaluate(args.get(i)) : null;
		}
		if (name.equals("CAST") && args.size() == 2 && args.get(1).isLiteral())
		{
			int[] type = SqlTypeCaster.typeOf(args.get(1).getValue().getText());
			return caster.convert(evaluate(args.get(0)), type[0], type[1], null);
		}
		// Compiled on first use and reused for every later row.
		Expression3 expression = compiled.get(call);
		if (expression == null)
		{
			expression = compile(call);
			compiled.put(call, expression);
		}
		return expression.handle(this, null);
	}

	/** The call as the engine's function expression; its arguments compiled the same way. */
	Expression3 compile(ChildNode node)
	{
		if (node instanceof LiteralNode)
			return new LiteralExpression(node.getValue());
		if (!(node instanceof FunctionDef))
			return new NodeExpression(node);
		FunctionDef call = (FunctionDef) node;
		String name = call.getName().toUpperCase(Locale.ROOT);
		// These go back through evaluate(), so CASE, CAST and the aggregates read from the row
		// keep their own rules.
		if (name.equals("CASE") || name.equals("CASE_WHEN") || name.equals("CAST") || aggregates != null && call.isAggregate())
			return new NodeExpression(node);
		List<Expression3> args = new java.util.ArrayList<Expression3>();
		for (ChildNode arg : call.getArguments())
			args.add(compile(arg));
		if (name.equals("EXPR"))
			return new ExprFunction(call, args);
		if (name.equals("MOD"))
			return new ModuloFunction(call, args);
		if (name.equals("_ROW_NUMBER_"))
			return new RowNumberColumn(call, args);
		return new FunctionCall(call, call.getName(), args);
	}

	private Object operator(ExpressionNode node) throws Exception
	{
		if (node.getLeft() == null)
		{
			// Unary minus as 0 - value; null stays null.
			Object value = evaluate(node.getRight());
			return value == null ? null : OperatorEvaluator.evaluate(ExprOperator.MINUS, Value.of(0), Value.of(value)).getValue();
		}
		Object left = evaluate(node.getLeft());
		Object right = evaluate(node.getRight());
		return OperatorEvaluator.evaluate(ExprFunction2.toOperator(node.getOperator()), Value.of(left), Value.of(right)).getValue();
	}

	private Object comparison(ComparisonNode node) throws Exception
	{
		Operator op = node.operator();
		Object left = evaluate(node.left());
		switch (op)
		{
		// IS NULL and IS NOT NULL are never unknown.
		case IS_NULL:
			return left == null;
		case IS_NOT_NULL:
			return left != null;
		case IN:
		case NOT_IN:
		{
			// Three-valued IN: 1 IN (1, NULL) is true, 1 IN (2, NULL) is null, 1 NOT IN (2) is
			// true and NULL IN (...) is null.
			boolean unknown = left == null;
			boolean found = false;
			Object[] items = node.right() instanceof SubqueryItem ? subquery(((SubqueryItem) node.right()).getQuery()).toArray() : ((ValueList) node.right()).getValues();
			for (Object item : items)
			{
				// List items are nodes; subquery items are values already.
				Object value = item instanceof ChildNode ? evaluate((ChildNode) item) : item;
				if (value == null)
					unknown = true;
				else if (left != null && compare(left, value) == 0)
					found = true;
			}
			if (found)
				return op == Operator.IN;
			return unknown ? null : (Object) (op == Operator.NOT_IN);
		}
		case BETWEEN:
		case NOT_BETWEEN:
		{
			ChildNode[] bounds = ((ValueList) node.right()).getValues();
			Object low = evaluate(bounds[0]);
			Object high = evaluate(bounds[1]);
			// Built from two halves, so 5 BETWEEN NULL AND 3 is false, not null; NOT BETWEEN
			// negates a known result and leaves null as null.
			Object aboveLow = left == null || low == null ? null : (Object) (compare(left, low) >= 0);
			Object belowHigh = left == null || high == null ? null : (Object) (compare(left, high) <= 0);
			Object between = and(aboveLow, belowHigh);
			return op == Operator.BETWEEN || between == null ? between : (Object) !(Boolean) between;
		}
		default:
			break;
		}
		// A right side the literal handlers read as a date range is compared against the range;
		// LIKE takes it as text instead.
		AbstractRangeFunction range = node.right() instanceof FunctionDef ? LiteralHandlers.findHandler((FunctionDef) node.right(), query) : null;
		if (range != null && op != Operator.LIKE && op != Operator.NOT_LIKE)
			return left == null ? null : inRange(op, left, range.getStart().getValue(), range.getEnd().getValue());
		Object right = evaluate(node.right());
		// Any null operand makes the comparison unknown.
		if (left == null || right == null)
			return null;
		switch (op)
		{
		case LIKE:
			return like(CONVERTER.toText(left, ""), CONVERTER.toText(right, ""));
		case NOT_LIKE:
			return !like(CONVERTER.toText(left, ""), CONVERTER.toText(right, ""));
		default:
			break;
		}
		// Any operator not handled above is taken as >=.
		int c = compare(left, right);
		switch (op)
		{
		case EQ:
			return c == 0;
		case NE:
			return c != 0;
		case LT:
			return c < 0;
		case LE:
			return c <= 0;
		case GT:
			return c > 0;
		default:
			return c >= 0;
		}
	}

	/** A comparison with a date literal: equal within its range, less before it, greater after it. */
	private static boolean inRange(Operator op, Object value, Object start, Object end)
	{
		// The range includes start and excludes end: x <= a day means x before the next day, x > a
		// day means from the next day on.
		switch (op)
		{
		case EQ:
			return compare(value, start) >= 0 && compare(value, end) < 0;
		case NE:
			return compare(value, start) < 0 || compare(value, end) >= 0;
		case LT:
			return compare(value, start) < 0;
		case LE:
			return compare(value, end) < 0;
		case GT:
			return compare(value, end) >= 0;
		default:
			return compare(value, start) >= 0;
		}
	}

	/** LIKE: % any run of characters, _ any one character, the rest as written (case counts). */
	private static boolean like(String text, String pattern)
	{
		// Literal runs are quoted, so regex characters like '.' match only themselves; there is no
		// escape, % and _ always act as wildcards. E.g. 'a.c%' becomes a quoted "a.c" then .*.
		StringBuilder regex = new StringBuilder();
		StringBuilder literal = new StringBuilder();
		for (char c : pattern.toCharArray())
		{
			if (c == '%' || c == '_')
			{
				if (literal.length() > 0)
					regex.append(Pattern.quote(literal.toString()));
				literal.setLength(0);
				regex.append(c == '%' ? ".*" : ".");
			}
			else
			{
				literal.append(c);
			}
		}
		if (literal.length() > 0)
			regex.append(Pattern.quote(literal.toString()));
		// DOTALL lets % and _ match line breaks; the whole text must match.
		return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
	}

	private Object logical(LogicalNode node) throws Exception
	{
		Object left = evaluate(node.left());
		// A false left ends AND and a true left ends OR without evaluating the right; an unknown
		// left still evaluates it.
		if (left != null && isTrue(left) != node.isAnd())
			return !node.isAnd();
		Object right = evaluate(node.right());
		return node.isAnd() ? and(left, right) : or(left, right);
	}

	private static Object and(Object a, Object b)
	{
		// False wins over unknown in AND.
		if (a != null && !isTrue(a) || b != null && !isTrue(b))
			return false;
		return a == null || b == null ? null : (Object) true;
	}

	private static Object or(Object a, Object b)
	{
		// True wins over unknown in OR.
		if (a != null && isTrue(a) || b != null && isTrue(b))
			return true;
		return a == null || b == null ? null : (Object) false;
	}

	// ---- the rules rows are filtered and sorted by ----

	/** Whether a condition's value lets a row through: true, or a number not 0; null (unknown) does not. */
	public static boolean isTrue(Object value)
	{
		// Strings go through the converter; any other kind is false.
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		if (value instanceof String)
			return CONVERTER.toBoolean(value, false);
		return false;
	}

	/**
	 * Orders two values: null first; text with text case-sensitively; numbers by value (text
	 * that reads as a number counts as one when compared with a number), booleans as 0 and 1,
	 * dates as dates (text read as a date); values of unrelated kinds by their text.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static int compare(Object a, Object b)
	{
		// Null first; two nulls compare equal.
		if (a == null || b == null)
			return a == b ? 0 : a == null ? -1 : 1;
		if (a instanceof Boolean && b instanceof Boolean)
			return Boolean.compare((Boolean) a, (Boolean) b);
		// Two strings compare as text even when numeric, so "10" sorts before "9".
		if (a instanceof String && b instanceof String)
			return ((String) a).compareTo((String) b);
		// A string that reads as a number is compared by value with a number, so "2" is less than
		// 10.
		if (isNumeric(a) && isNumeric(b))
		{
			// Float or double on either side compares as double; otherwise as BigDecimal, so longs
			// beyond 2^53 stay exact.
			if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float)
				return Double.compare(CONVERTER.toDouble(a, 0), CONVERTER.toDouble(b, 0));
			BigDecimal x = CONVERTER.toDecimal(a, null);
			BigDecimal y = CONVERTER.toDecimal(b, null);
			if (x != null && y != null)
				return x.compareTo(y);
		}
		if (a instanceof DateValue || b instanceof DateValue)
		{
			DateValue x = CONVERTER.toDate(a, null);
			DateValue y = CONVERTER.toDate(b, null);
			if (x != null && y != null)
				return Long.compare(x.getTime(), y.getTime());
		}
		// Byte arrays compare byte by byte as unsigned values.
		if (a instanceof byte[] && b instanceof byte[])
			return java.util.Arrays.compareUnsigned((byte[]) a, (byte[]) b);
		if (a instanceof Comparable && a.getClass() == b.getClass())
			return ((Comparable) a).compareTo(b);
		// Unrelated kinds compare by their text.
		return CONVERTER.toText(a, "").compareTo(CONVERTER.toText(b, ""));
	}

	private static boolean isNumeric(Object v)
	{
		// Strings count only when they read as a decimal.
		return v instanceof Number || v instanceof Boolean || v instanceof String && CONVERTER.toDecimal(v, null) != null;
	}
}
