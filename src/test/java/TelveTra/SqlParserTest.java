/*
 * Tests drive the SQL parser and the passes that work over its tree. The helpers turn text into a
 * tree through Statement2.fromSql, and each test then checks the shape of that tree or the change
 * a resolver, rewriter, converter or checker makes to it. Two cases also write the tree back with
 * toSql and parse it again to compare the text. Parse failures are checked two ways: as the error
 * held by Statement2.parse and as the ProcessingException that fromSql throws. The date literal
 * cases build ranges on a context with a minute-precision format and compare them with values
 * computed from LocalDate.now(), so the expected strings change with the day the tests run.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SqlParserTest
{
	/**
	 * Uses fromSql, which throws on bad text, and returns the root node of the tree; the other
	 * helpers all go through here.
	 */
	private static TreeNode parse(String sql) throws Exception
	{
		return Statement2.fromSql(sql).getNode();
	}

	/**
	 * Casts the root to ContainerNode, for text whose root is a single select body.
	 */
	private static ContainerNode select(String sql) throws Exception
	{
		return (ContainerNode) parse(sql);
	}

	/**
	 * The statement kind comes from ParsedStatement.create, which is given both the original text
	 * and its tree, not from the tree alone.
	 */
	private static StatementType typeOf(String sql) throws Exception
	{
		return ParsedStatement.create(sql, parse(sql)).getType();
	}

	@Test
	void eachStatementKindIsClassified() throws Exception
	{
		assertEquals(StatementType.SELECT, typeOf("SELECT a FROM t"));
		// A UNION ALL still counts as SELECT, and the INSERT ... SELECT form below still counts as
		// INSERT.
		assertEquals(StatementType.SELECT, typeOf("SELECT a FROM t UNION ALL SELECT b FROM u"));
		assertEquals(StatementType.INSERT, typeOf("INSERT INTO t (a, b) VALUES (1, 'x'), (?, ?)"));
		assertEquals(StatementType.INSERT, typeOf("INSERT INTO t SELECT * FROM u"));
		assertEquals(StatementType.UPSERT, typeOf("UPSERT INTO t (a) VALUES (1)"));
		assertEquals(StatementType.UPDATE, typeOf("UPDATE t SET a = a + 1, b = ? WHERE c = 2"));
		assertEquals(StatementType.DELETE, typeOf("DELETE FROM t WHERE a IS NULL"));
		assertEquals(StatementType.CREATE_TABLE, typeOf("CREATE TABLE t (a INT NOT NULL, b VARCHAR(20), PRIMARY KEY (a))"));
		assertEquals(StatementType.DROP, typeOf("DROP TABLE IF EXISTS s.t"));
		// The EXEC form with named and positional arguments and the CALL form both map to EXEC.
		assertEquals(StatementType.EXEC, typeOf("EXEC ClearMetadataCache @Table = 'x', 3"));
		assertEquals(StatementType.EXEC, typeOf("CALL proc(1, ?)"));
		assertEquals(StatementType.SHOW_TABLES, typeOf("SHOW TABLES"));
		assertEquals(StatementType.SHOW_COLUMNS, typeOf("SHOW COLUMNS FROM t"));
		// SHOW followed by anything other than TABLES or COLUMNS falls into SHOW_OTHERS.
		assertEquals(StatementType.SHOW_OTHERS, typeOf("SHOW SCHEMAS"));
		assertEquals(StatementType.SET, typeOf("SET x = 1"));
		assertEquals(StatementType.USE, typeOf("USE db"));
		assertEquals(StatementType.DESCRIBE, typeOf("DESCRIBE t"));
		// A select of a system variable gets its own kind rather than SELECT.
		assertEquals(StatementType.SELECT_VARIABLE, typeOf("SELECT @@version"));
		assertEquals(StatementType.ALTER, typeOf("ALTER TABLE t ADD c INT"));
		assertEquals(StatementType.GRANT, typeOf("GRANT SELECT ON t TO bob"));
		assertEquals(StatementType.REVOKE, typeOf("REVOKE SELECT ON t FROM bob"));
		assertEquals(StatementType.CREATE_USER, typeOf("CREATE USER bob IDENTIFIED BY 'pw'"));
		assertEquals(StatementType.CREATE_DATABASE, typeOf("CREATE DATABASE d"));
		// Statement2 also exposes the kind directly, without going through ParsedStatement.
		assertEquals(StatementType.INSERT, Statement2.fromSql("INSERT INTO t VALUES (1)").getType());
		// Statement2.parse does not throw on a misspelled keyword; the result's kind is UNKNOWN
		// instead.
		assertEquals(StatementType.UNKNOWN, Statement2.parse("SELEC 1").getType());
	}

	@Test
	void selectBuildsTheTree() throws Exception
	{
		// One query covers DISTINCT, aliases with and without AS, a wildcard, a three-part table
		// name, an outer join, a derived table, nested predicates, grouping, ordering with null
		// placement, LIMIT with OFFSET and a trailing semicolon.
		ContainerNode body = select("SELECT DISTINCT t.a AS x, COUNT(*) cnt, b + 1, * FROM cat.s.t AS t "
			+ "LEFT OUTER JOIN u ON t.id = u.id, (SELECT 1 AS one) d "
			+ "WHERE a > ? AND (b IN (1, 2) OR c LIKE 'x%') AND NOT EXISTS (SELECT 1 FROM v WHERE v.k = t.k) "
			+ "GROUP BY t.a HAVING COUNT(*) > 1 ORDER BY x DESC NULLS LAST, 2 LIMIT 10 OFFSET 5;");
		assertTrue(body.isDistinct());
		CloneableList<LeafNode> items = body.getSelectItems();
		assertEquals(4, items.size());
		assertEquals("a", items.get(0).getName());
		assertEquals("x", items.get(0).getAlias());
		// For a qualified column, the item's name is the column part, and column() holds the
		// qualifier t as its name.
		assertEquals("t", ((NameItem) items.get(0)).column().getName());
		assertEquals("COUNT", items.get(1).getName());
		// Without AS, the bare word after the call becomes the identifier, while getName stays the
		// function name.
		assertEquals("cnt", items.get(1).getIdentifier());
		// COUNT(*) keeps the star as a MarkerNode argument.
		assertTrue(((FunctionDef) items.get(1)).getArguments().get(0) instanceof MarkerNode);
		assertTrue(items.get(2) instanceof ExpressionItem);
		// The trailing * is both the fourth select item and the body's wildcard, as the same
		// object, and the body then reports isExpanded.
		assertSame(items.get(3), body.getWildcard());
		assertTrue(body.isExpanded());

		CloneableList<ScopeNode> tables = body.getTables();
		// The comma-joined derived table is a third table, after t and the joined u.
		assertEquals(3, tables.size());
		assertEquals("cat", tables.get(0).getCatalog());
		assertEquals("s", tables.get(0).getSchema());
		assertEquals("t", tables.get(0).getAlias());
		assertEquals(JoinType.LEFT, tables.get(1).getJoinType());
		// The joined table points back to the table it joins as its parent, and its join kind also
		// shows up in joins().
		assertSame(tables.get(0), tables.get(1).getParent());
		assertEquals(JoinType.LEFT, body.joins().get(0).kind());
		assertTrue(tables.get(2).isDerived());
		assertEquals("d", tables.get(2).getAlias());
		assertTrue(body.isJoin());

		// AND groups from the left: the root's left is (a > ? AND (... OR ...)) and its right is
		// the NOT EXISTS.
		LogicalNode where = (LogicalNode) body.getWhere();
		assertTrue(where.right() instanceof NotNode);
		// EXISTS over a subquery parses to a RefSource under the NotNode.
		assertTrue(((NotNode) where.right()).operand() instanceof RefSource);
		ComparisonNode first = (ComparisonNode) ((LogicalNode) where.left()).left();
		assertEquals(Operator.GT, first.operator());
		// A ? marker becomes a leaf flagged as a parameter.
		assertTrue(((LeafNode) first.right()).isParameter());
		LogicalNode or = (LogicalNode) ((LogicalNode) where.left()).right();
		assertFalse(or.isAnd());
		// IN with a literal list puts a ListValue on the right of the comparison.
		assertTrue(((ComparisonNode) or.left()).right() instanceof ListValue);

		assertEquals(1, body.getGroupBy().size());
		assertEquals(Operator.GT, ((ComparisonNode) body.getHaving()).operator());
		assertTrue(body.getOrderBy().get(0).isDescending());
		assertEquals(OrderItem.NULLS_LAST, body.getOrderBy().get(0).getNullOrder());
		assertEquals(10, body.getLimitCount());
		// The offset is kept as a node whose value is read with a fallback of -1.
		assertEquals(5, body.getOffset().getValue().valueOr(-1));

		// the tree written back parses into the same text
		String sql = body.toSql();
		assertEquals(sql, parse(sql).toSql());
		// Two nested bodies are found, matching the two subqueries in the text: the derived table
		// d and the EXISTS subquery.
		assertEquals(2, TreeWalker.nestedBodies(body).size());
	}

	@Test
	void literalsParametersAndSetOperations() throws Exception
	{
		// Covers each literal kind, the parameter markers ?, @name and :other, bracketed and
		// double-quoted identifiers, a CAST with precision and a CASE, and shows that the trailing
		// line and block comments are skipped.
		ContainerNode body = select("SELECT -5, 2.50, 'it''s', TRUE, NULL, ?, @name, :other, [odd name], \"q\", CAST(a AS DECIMAL(10, 2)), "
			+ "CASE WHEN a = 1 THEN 'one' ELSE 'many' END FROM t -- comment\n /* block */");
		CloneableList<LeafNode> items = body.getSelectItems();
		assertEquals(LiteralValue.INTEGER, items.get(0).getValue().getType());
		// -5 comes back as one integer literal of value -5.
		assertEquals(-5, items.get(0).getValue().toInt(0));
		assertEquals(LiteralValue.DECIMAL, items.get(1).getValue().getType());
		// A doubled quote inside a string collapses to one.
		assertEquals("it's", items.get(2).getValue().getRawValue());
		assertEquals(Boolean.TRUE, items.get(3).getValue().getRawValue());
		assertTrue(items.get(4).getValue().isNull());
		// ? gets index 1 and :other gets index 3; the gap at 2 lines up with @name between them,
		// even though @name comes back as a RangeValue expression.
		assertEquals(1, ((ParameterNode) items.get(5)).getIndex());
		assertEquals("@name", ((RangeValue) items.get(6).getExpression()).getName());
		assertEquals(3, ((ParameterNode) items.get(7)).getIndex());
		assertEquals("odd name", items.get(8).getName());
		assertEquals("q", items.get(9).getName());
		assertEquals("CAST(a AS DECIMAL(10, 2))", items.get(10).toSql());
		assertEquals(body.toSql(), parse(body.toSql()).toSql());

		// Set operations group from the left: the outer node is the UNION ALL, whose left is the
		// plain UNION, and the trailing ORDER BY and LIMIT attach to the outer union, not to the
		// parenthesized right select.
		UnionNode union = (UnionNode) parse("SELECT a FROM t UNION SELECT b FROM u UNION ALL (SELECT c FROM v) ORDER BY 1 LIMIT 3");
		assertTrue(union.isAll());
		assertEquals("UNION", ((UnionNode) union.getLeft()).getOperator());
		assertEquals(3, union.getLimitCount());
		// The union's select items are those of its leftmost select.
		assertEquals("a", union.getSelectItems().get(0).getName());
		assertTrue(((ContainerNode) union.getRight()).getOrderBy().isEmpty());

		InsertStatement insert = (InsertStatement) parse("INSERT INTO s.t (a, b) VALUES (1, ?), (2, ?)");
		// Each parenthesized VALUES group is one row, and getValues().get(1) is the first row's ?
		// marker.
		assertEquals(2, insert.getRows().size());
		// The schema prefix is not part of the table name.
		assertEquals("t", insert.getTableName());
		assertTrue(insert.getValues().get(1).isParameter());
		CreateTableStatement create = (CreateTableStatement) parse("CREATE TABLE IF NOT EXISTS t (id BIGINT PRIMARY KEY, price DECIMAL(10,2) NULL)");
		// Column definitions expose plain fields: the inline PRIMARY KEY sets primaryKey, and
		// DECIMAL(10,2) sets scale to 2.
		assertTrue(create.getColumnDefinitions().get(0).primaryKey);
		assertEquals(2, create.getColumnDefinitions().get(1).scale);
		ExecStatement exec = (ExecStatement) parse("EXECUTE p @a = 1, @b = ?");
		// Named EXEC arguments keep their @ name as the alias.
		assertEquals("@b", exec.getParameters().get(1).getAlias());
		// Statement2.identifier wraps a bare name as a table reference.
		assertEquals("SYS_X", Statement2.identifier("SYS_X").getTable().getName());
	}

	@Test
	void malformedSqlReportsWhereItStopped()
	{
		// The text ends on WHERE. parse keeps the error instead of throwing and leaves no node.
		// The text is 21 characters long, so column 22 is just past its end.
		Statement2 bad = Statement2.parse("SELECT a FROM t WHERE");
		assertNull(bad.getNode());
		assertTrue(bad.error.getMessage().contains("expected a value but found end of text"), bad.error.getMessage());
		assertTrue(bad.error.getMessage().contains("column 22"), bad.error.getMessage());

		ProcessingException e = assertThrows(ProcessingException.class, () -> Statement2.fromSql("SELECT a,\n b FRM t"));
		assertTrue(e.getMessage().contains("found 't'") && e.getMessage().contains("line 2, column 8"), e.getMessage());
		// Each of these throws rather than returning: an unclosed string, a row with fewer values
		// than columns, a JOIN without ON, a repeated ORDER BY, DROP without a name and an unknown
		// leading keyword.
		assertThrows(ProcessingException.class, () -> Statement2.fromSql("SELECT 'open FROM t"));
		assertThrows(ProcessingException.class, () -> Statement2.fromSql("INSERT INTO t (a, b) VALUES (1)"));
		assertThrows(ProcessingException.class, () -> Statement2.fromSql("SELECT a FROM t JOIN u"));
		assertThrows(ProcessingException.class, () -> Statement2.fromSql("SELECT a FROM t ORDER BY a ORDER BY b"));
		assertThrows(ProcessingException.class, () -> Statement2.fromSql("DROP TABLE"));
		assertThrows(ProcessingException.class, () -> Statement2.fromSql("FROB t"));
	}

	/**
	 * Builds a ResolveContext, with null passed to its base constructor, whose column lookup
	 * ignores catalog, schema and table. It returns the given names, each as a ColumnInfo2 built
	 * with 12 and 100, and an empty array when no names are given.
	 */
	private static ResolveContext context(String... columns)
	{
		return new ResolveContext(null) {
			@Override
			public ColumnInfo2[] getColumns(String catalog, String schema, String table)
			{
				ColumnInfo2[] result = new ColumnInfo2[columns.length];
				for (int i = 0; i < columns.length; i++)
					result[i] = new ColumnInfo2(columns[i], 12, 100);
				return result;
			}
		};
	}

	@Test
	void resolversRewriteAliasesAndDistinct() throws Exception
	{
		List<Exception> errors = new ArrayList<Exception>();
		// The outer ORDER BY names the alias x and the column b; the IN subquery orders by its own
		// alias y.
		ContainerNode body = select("SELECT a + 1 AS x, b FROM t WHERE a IN (SELECT a + 1 AS y FROM u ORDER BY y) ORDER BY x, b");
		// After resolving, an ORDER BY entry that names a select alias holds that item's
		// expression without the alias, while a plain column stays as it was; the same happens
		// inside the subquery.
		assertTrue(new TableAliasResolver(context(), errors).resolve(body));
		assertTrue(errors.isEmpty(), errors.toString());
		assertEquals("a + 1", body.getOrderBy().get(0).getExpression().toSql());
		assertFalse(((LeafNode) body.getOrderBy().get(0).getExpression()).hasAlias());
		assertEquals("b", body.getOrderBy().get(1).getExpression().toSql());
		RowFilter nested = ((SpanSource) body.getWhere()).getFilter();
		assertEquals("a + 1", nested.getOrderBy().get(0).getExpression().toSql());
		assertTrue(errors.isEmpty(), errors.toString());

		ContainerNode grouped = select("SELECT DISTINCT a, COUNT(*) FROM t GROUP BY a");
		// DISTINCT is dropped when the select list is the GROUP BY key plus an aggregate, since
		// grouping already gives one row per key, and resolve returns true for the change.
		assertTrue(new DistinctValidator(context(), errors).resolve(grouped));
		assertFalse(grouped.isDistinct());
		// The GROUP BY key c is not selected, so rows can repeat on (a, b) and DISTINCT stays.
		ContainerNode kept = select("SELECT DISTINCT a, b FROM t GROUP BY a, b, c");
		new DistinctValidator(context(), errors).resolve(kept);
		assertTrue(kept.isDistinct());
		// With no DISTINCT to act on, resolve reports false.
		assertFalse(new DistinctValidator(context(), errors).resolve(select("SELECT a FROM t")));
		assertTrue(errors.isEmpty(), errors.toString());

		// the chained resolvers report names of tables that are not in scope
		new DistinctValidator(context(), errors).resolve(select("SELECT DISTINCT z.a FROM t LEFT JOIN u ON u.id = w.id"));
		// The errors list is shared and was empty just before, so all three errors come from this
		// one query.
		assertEquals(3, errors.size());

		// every visible column named and no '*': the list asked of the source is dropped, the select list stays
		ContainerNode all = select("SELECT DISTINCT a, b FROM t");
		// Column names match without regard to case: B from the lookup matches b in the query.
		new DistinctRemovalRule(context("a", "B"), errors).run(all);
		assertTrue(all.getChildren().isEmpty());
		assertEquals(2, all.getSelectItems().size());
		ContainerNode some = select("SELECT DISTINCT a FROM t");
		// With b left unselected, the one child stays.
		new DistinctRemovalRule(context("a", "b"), errors).run(some);
		assertEquals(1, some.getChildren().size());
	}

	@Test
	void rewritersReplaceHavingAliasesAndFunctions() throws Exception
	{
		// HAVING refers to the alias cnt at the top level and again inside a subquery, where cnt
		// belongs to u.
		ContainerNode body = select("SELECT a, COUNT(*) AS cnt FROM t GROUP BY a HAVING cnt > 1 AND a <> 'x' AND (SELECT cnt FROM u) = 1");
		new HavingFilterRewriter(body.getSelectItems()).rewrite(body);
		// Only the outer cnt is replaced by COUNT(*); the subquery's cnt is left alone, and the
		// rewritten tree prints with full parentheses.
		assertEquals("((COUNT(*) > 1) AND (a <> 'x')) AND ((SELECT cnt FROM u) = 1)", body.getHaving().toSql());
		// The replacement put into HAVING is not the select item object itself.
		assertNotSame(body.getSelectItems().get(1), ((ComparisonNode) ((LogicalNode) ((LogicalNode) body.getHaving()).left()).left()).left());

		Statement2 inner = Statement2.fromSql("SELECT a AS k, SUM(b) AS total FROM t GROUP BY a HAVING total > 5");
		// With true, the rewriter applies the statement's own aliases to its query, so HAVING
		// total becomes SUM(b).
		new SelectRewriter(inner, true).rewrite(inner.getSelectQuery());
		assertEquals("SUM(b) > 5", inner.getSelectQuery().getHaving().toSql());
		ContainerNode outer = select("SELECT k FROM t HAVING k > 1");
		// With false and the inner statement as the source, the outer query's k is resolved
		// against the inner aliases: the select item becomes a AS k, and HAVING k becomes a.
		new SelectRewriter(inner, false).rewrite(outer);
		assertEquals("a AS k", outer.getSelectItems().get(0).toItemSql());
		assertEquals("a > 1", outer.getHaving().toSql());

		List<RewriteRule> rules = new ArrayList<RewriteRule>();
		// Only this one rule is given to the rewriter.
		rules.add(new DateFormatFunction());
		ContainerNode dates = select("SELECT STR_TO_DATE(a, '%Y') AS d, STR_TO_DATE(a) FROM t WHERE STR_TO_DATE(b, 'x') > 1");
		// STR_TO_DATE with a format argument turns into DATE_FORMAT, both in the select list,
		// where it keeps its alias, and in WHERE; the one-argument call is left alone.
		new QueryRewriter(rules).rewrite(dates);
		assertEquals("DATE_FORMAT(a, '%Y') AS d", dates.getSelectItems().get(0).toItemSql());
		assertEquals("STR_TO_DATE(a)", dates.getSelectItems().get(1).toSql());
		assertEquals("DATE_FORMAT(b, 'x') > 1", dates.getWhere().toSql());
	}

	@Test
	void convertersAndCheckersWalkNestedBodies() throws Exception
	{
		List<Exception> errors = new ArrayList<Exception>();
		ContainerNode body = select("SELECT a FROM f() WHERE b IN (SELECT c FROM g())");
		// Empty argument lists of table functions are removed, both in the outer FROM and in the
		// subquery in WHERE; the visitor takes null as its context.
		new EmptyArgumentPruner(null, errors).visit(body, null);
		assertTrue(body.getArguments().isEmpty());
		assertTrue(((SpanSource) body.getWhere()).getFilter().getTables().get(0).getName().equals("g"));
		assertTrue(((ContainerNode) ((SpanSource) body.getWhere()).getFilter()).getArguments().isEmpty());
		// A call with an argument keeps its list.
		ContainerNode kept = select("SELECT a FROM f(1)");
		new EmptyArgumentPruner(null, errors).visit(kept, null);
		assertEquals(1, kept.getArguments().size());

		// The function name is 141 characters long. Its text is cut to 128, while getName still
		// gives the full name in upper case, and a short name keeps its text.
		String name = "F" + "X".repeat(140);
		ContainerNode longName = select("SELECT " + name + "(a), LOWER(a) FROM t");
		new LongStringTruncator(null, errors).visit(longName, null);
		assertEquals(128, ((FunctionDef) longName.getSelectItems().get(0)).getText().length());
		assertEquals(name.toUpperCase(), longName.getSelectItems().get(0).getName());
		assertEquals("LOWER", ((FunctionDef) longName.getSelectItems().get(1)).getText());

		ContainerNode noTable = select("SELECT 1 + 1 WHERE 1 = (SELECT 1)");
		// A query with no FROM gets a scope named #DUMMY, and so does its table-less subquery; run
		// reports true here and false for a DELETE.
		assertTrue(new NestedScopeChecker(errors).run(noTable));
		assertEquals("#DUMMY", noTable.getScope().getName());
		assertEquals("#DUMMY", ((SubqueryItem) ((ComparisonNode) noTable.getWhere()).right()).getQuery().getScope().getName());
		assertFalse(new NestedScopeChecker(errors).run(parse("DELETE FROM t")));
		assertTrue(errors.isEmpty(), errors.toString());
	}

	@Test
	void dateLiteralsGiveHalfOpenRanges() throws Exception
	{
		// Dates are formatted to the minute, so every boundary below ends in 00:00.
		QueryContext context = new QueryContext(null, null, new DateConverter("yyyy-MM-dd HH:mm"));
		LocalDate today = LocalDate.now();
		LastNDaysRange lastDays = new LastNDaysRange(context);
		lastDays.setAmount(3);
		// The last 3 days run from midnight three days back up to midnight today, and that end is
		// open.
		assertEquals(today.minusDays(3) + " 00:00", lastDays.getStartRange().getValue());
		assertEquals(today + " 00:00", lastDays.getEnd().getValue());
		assertEquals(ValueType.DATETIME, lastDays.getStart().getType());

		// The 90-day range has its amount built in, with no setAmount call.
		Last90DaysRange last90 = new Last90DaysRange(context);
		assertEquals("LAST_90_DAYS", last90.getName());
		assertEquals(today.minusDays(90) + " 00:00", last90.getStart().getValue());

		LastNYearsRange years = new LastNYearsRange(context);
		years.setAmount(2);
		// The years run from 1 January two years back up to 1 January of this year.
		assertEquals((today.getYear() - 2) + "-01-01 00:00", years.getStart().getValue());
		assertEquals(today.getYear() + "-01-01 00:00", years.getEndRange().getValue());

		DateLiteralRange05 thisWeek = new DateLiteralRange05(context);
		// getValue() % 7 maps Sunday (7) to 0 and Monday (1) to 1, so sunday is the most recent
		// Sunday, or today when today is a Sunday; on a Wednesday (3) it is three days back.
		LocalDate sunday = today.minusDays(today.getDayOfWeek().getValue() % 7);
		assertEquals("THIS_WEEK", thisWeek.getPeriodName());
		assertEquals(sunday + " 00:00", thisWeek.getStart().getValue());
		assertEquals(sunday.plusDays(7) + " 00:00", thisWeek.getEnd().getValue());
		DateLiteralRange10 lastQuarter = new DateLiteralRange10(context);
		// (month - 1) / 3 * 3 + 1 gives the first month of the current quarter: for August (8)
		// that is 7 / 3 = 2, then 2 * 3 + 1 = 7, which is July. The last quarter is the three
		// months before that.
		LocalDate quarter = LocalDate.of(today.getYear(), (today.getMonthValue() - 1) / 3 * 3 + 1, 1);
		assertEquals(quarter.minusMonths(3) + " 00:00", lastQuarter.getStart().getValue());
		assertEquals(quarter + " 00:00", lastQuarter.getEnd().getValue());

		// L_ functions of a query find their literal, with the count as the only argument; the
		// literals are made once a process, here on this test's context
		LiteralHandlers.handlers = null;
		FunctionDef call = (FunctionDef) select("SELECT L_LAST_N_DAYS(5)").getSelectItems().get(0);
		AbstractRangeFunction found = LiteralHandlers.findHandler(call, context);
		assertTrue(found instanceof LastNDaysRange);
		assertEquals(today.minusDays(5) + " 00:00", found.getStart().getValue());
		// An empty call gives amount 1, not the 5 of the lookup before it, so a found handler does
		// not carry over an earlier call's count.
		assertEquals(1, LiteralHandlers.findHandler((FunctionDef) select("SELECT L_LAST_N_DAYS()").getSelectItems().get(0), context).getAmount(), "a count is the lookup's own");
		assertTrue(LiteralHandlers.findHandler((FunctionDef) select("SELECT L_TODAY()").getSelectItems().get(0), context) instanceof DateLiteralRange02);
		// Without the L_ prefix, no handler is found.
		assertNull(LiteralHandlers.findHandler((FunctionDef) select("SELECT LAST_N_DAYS(5)").getSelectItems().get(0), context));
		// A count that is not a number throws, with the literal's name in the message.
		Exception bad = assertThrows(Exception.class, () -> LiteralHandlers.findHandler((FunctionDef) select("SELECT L_LAST_N_DAYS('x')").getSelectItems().get(0), context));
		assertEquals("Invalid parameter in literal 'L_LAST_N_DAYS'", bad.getMessage());
	}
}
