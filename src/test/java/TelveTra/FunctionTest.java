/*
 * Evaluates SQL expressions against one fixed row and checks values, their Java types and error
 * messages. Each helper parses a whole SELECT with SqlParser and takes the select item or the
 * WHERE node. It hands that node to the EvalContext whose row the constructor sets. Aggregates go
 * through AggregateFunction instead, one value at a time.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FunctionTest
{
	private final EvalContext context = new EvalContext();

	FunctionTest()
	{
		ColumnInfo2 id = new ColumnInfo2("id", Types.INTEGER, 4);
		ColumnInfo2 name = new ColumnInfo2("Name", Types.VARCHAR, 20);
		ColumnInfo2 born = new ColumnInfo2("born", Types.TIMESTAMP, 23);
		ColumnInfo2 nothing = new ColumnInfo2("nothing", Types.VARCHAR, 20);
		ColumnInfo2 otherId = new ColumnInfo2("id", Types.INTEGER, 4);
		otherId.table = "u";
		id.table = "t";
		// The two id columns differ only by table: t's is 7 and u's is 8. The column nothing is
		// null.
		context.setRow(new ColumnInfo2[] {id, name, born, nothing, otherId},
			new Object[] {7, "Ann", new DateValue(2024, 1, 31, 10, 20, 30), null, 8});
	}

	/** The value of the first select item of SELECT <expression> FROM t. */
	private Object eval(String expression) throws Exception
	{
		// The expression is wrapped in a full SELECT for the parser; the first leaf is the first
		// select item.
		TreeNode select = new SqlParser("SELECT " + expression + " FROM t").parse();
		return context.evaluate(select.getLeaves().get(0));
	}

	/** The value of the condition of SELECT * FROM t WHERE <condition>. */
	private Object where(String condition) throws Exception
	{
		// Returns TRUE, FALSE, or null for unknown.
		return context.evaluate(((RowFilter) new SqlParser("SELECT * FROM t WHERE " + condition).parse()).getWhere());
	}

	private void fails(String expression, String message)
	{
		Exception e = assertThrows(Exception.class, () -> eval(expression));
		assertTrue(e.getMessage().contains(message), e.getMessage());
	}

	@Test
	void functionsByNameOnARow() throws Exception
	{
		// CHARINDEX counts from 1: 'n' is at 2 in Name's value, and a search from 3 finds the
		// second n at 3. CHAR_LENGTH(id) measures 7 as text.
		assertEquals(65, eval("ASCII(Name)"));
		assertEquals(Math.PI / 4, (Double) eval("ATN2(1, 1)"), 1e-9);
		assertEquals("A", eval("CHAR(65)"));
		assertEquals(2, eval("CHARINDEX('n', Name)"));
		assertEquals(3, eval("CHARINDEX('n', Name, 3)"));
		assertEquals(3, eval("CHAR_LENGTH(Name)"));
		assertEquals(1, eval("CHAR_LENGTH(id)"));
		assertEquals(1 / Math.tan(1), (Double) eval("COT(1)"), 1e-9);
		assertEquals(DateValue.KIND_TIME, ((DateValue) eval("CURRENT_TIME()")).getKind());
		// Adding 29 days to 2024-01-31 reaches the leap day. Adding a quarter to January 31 clamps
		// to April 30 and keeps the time.
		assertEquals("2024-02-29 00:00:00", eval("DATEADD('day', 29, '2024-01-31')").toString());
		assertEquals("2024-04-30 10:20:30", eval("DATEADD('quarter', 1, born)").toString());
		assertEquals("2024-01-31 10:20:30", context.evaluate(new NameItem("born")).toString(), "the row's date is not changed");
		assertEquals("2024-02-29", eval("DATEFROMPARTS(2024, 2, 29)").toString());
		assertEquals("2024-01-31", eval("DATE(born)").toString());
		assertEquals("2024-02-03 04:05:06.007", eval("DATETIMEFROMPARTS(2024, 2, 3, 4, 5, 6, 7)").toString());
		assertEquals(180.0, (Double) eval("DEGREES(3.141592653589793)"), 1e-9);
		assertEquals("2024-02-01", eval("FDMONTH(born, 1)").toString());
		assertEquals("2024/01/31", eval("FORMAT(born, 'yyyy/MM/dd')"));
		assertEquals("1,234.50", eval("FORMAT(1234.5, '#,##0.00')"));
		assertEquals("15,000,000,000", eval("FORMAT(1.5E10, '#,##0')"));
		assertEquals(2024, eval("YEAR(born)"));
		// With an operator, EXPR returns a Long; with one string it returns text.
		assertEquals(3L, eval("EXPR('+', 1, 2)"));
		assertEquals("Ann", eval("MIN(Name)"));
		// A null argument gives null, not an error.
		assertNull(eval("ASCII(nothing)"));
		fails("ASCII('a', 'b')", "You must set one parameter.");
		fails("CHARINDEX('a')", "You must set 2 to 3 parameters.");
		fails("DATEFROMPARTS(2024, 13, 1)", "Month is not a valid value.");
		fails("DATEADD('fortnight', 1, born)", "Invalid date part string [fortnight]");
	}

	@Test
	void connectionOptionsAndCasters() throws Exception
	{
		ExecutionContext connection = new ExecutionContext()
		{
			public Object execute(String option)
			{
				// Only UseRSBTime is answered, with TRUE. With it, CURRENT_TIME yields a TimeValue
				// instead of a DateValue of kind TIME.
				return Expression.UseRSBTime.equals(option) ? Boolean.TRUE : null;
			}

			public ColumnInfo2[] getForeignKeys(String catalog, String schema, String table)
			{
				return new ColumnInfo2[0];
			}

			public Object getConnection()
			{
				return this;
			}
		};
		EvalContext onConnection = new EvalContext(new QueryContext(connection, "cat", "dbo", null));
		assertTrue(onConnection.evaluate(new SqlParser("SELECT CURRENT_TIME() FROM t").parse().getLeaves().get(0)) instanceof TimeValue);

		ConversionContext settings = new ConversionContext();
		settings.dateFormat = "dd.MM.yyyy HH:mm";
		settings.timeZone = java.util.TimeZone.getTimeZone("GMT+02:00");
		// The stored 10:20 is written as 12:20 under GMT+02:00 and the dateFormat.
		assertEquals("31.01.2024 12:20", new DateValueCaster().convert(new DateValue(2024, 1, 31, 10, 20, 30), settings));
		assertThrows(ProcessingException.class, () -> new DateValueCaster().convert("2024-01-31", settings));
		byte[] bytes = {1, 2, 3};
		// A Blob becomes an InputStream of its bytes, while a String comes back unchanged.
		Object stream = new BlobToStreamConverter().convert(new javax.sql.rowset.serial.SerialBlob(bytes), settings);
		assertArrayEquals(bytes, ((java.io.InputStream) stream).readAllBytes());
		assertEquals("text", new BlobToStreamConverter().convert("text", settings));
	}

	@Test
	void unknownFunction()
	{
		fails("NOSUCH(1)", "The function 'NOSUCH' is not supported.");
	}

	@Test
	void comparisonsAndLogicWithNulls() throws Exception
	{
		// Any comparison with null gives null. AND is FALSE when either side is FALSE, and OR is
		// TRUE when either side is TRUE; otherwise an unknown side makes the result null. NOT
		// keeps null.
		assertNull(where("nothing = 'x'"));
		assertNull(where("NULL <> 1"));
		assertEquals(Boolean.TRUE, where("nothing IS NULL"));
		assertEquals(Boolean.FALSE, where("id IS NULL"));
		assertEquals(Boolean.FALSE, where("nothing = 'x' AND 1 = 2"));
		assertNull(where("nothing = 'x' AND 1 = 1"));
		assertEquals(Boolean.TRUE, where("nothing = 'x' OR 1 = 1"));
		assertNull(where("nothing = 'x' OR 1 = 2"));
		assertNull(where("NOT nothing = 'x'"));
		assertEquals(Boolean.TRUE, where("NOT (id = 1 OR nothing = 'x') OR id = 7"));
		// IN is TRUE on a match, null when nothing matches but the list holds NULL, and FALSE
		// otherwise; NOT IN inverts the same three cases.
		assertEquals(Boolean.TRUE, where("id IN (1, NULL, 7)"));
		assertNull(where("id IN (1, NULL)"));
		assertEquals(Boolean.FALSE, where("id NOT IN (1, 7)"));
		assertEquals(Boolean.TRUE, where("id NOT IN (1, 2)"));
		assertNull(where("id NOT IN (1, NULL)"));
		assertEquals(Boolean.TRUE, where("id BETWEEN 7 AND 7.5"));
		assertEquals(Boolean.FALSE, where("id NOT BETWEEN 1 AND 10"));
		// With a null bound, BETWEEN is null if the other bound holds (7 <= 10) and FALSE if it
		// fails (7 > 5).
		assertNull(where("id BETWEEN NULL AND 10"));
		assertEquals(Boolean.FALSE, where("id BETWEEN NULL AND 5"));
		// LIKE is case-sensitive; the third LIKE check is TRUE whatever the dot matches.
		assertEquals(Boolean.TRUE, where("Name LIKE 'A_n%'"));
		assertEquals(Boolean.FALSE, where("Name LIKE 'a%'"));
		assertEquals(Boolean.TRUE, where("Name LIKE '%.%' OR Name NOT LIKE '%.%'"));
		assertEquals(Boolean.TRUE, where("7 = 7.0 AND id = 7.0 AND id < 7.5"));
		// Strings compare case-sensitively, so 'B' < 'a'. born compares with both a date string
		// and a DateValue.
		assertEquals(Boolean.TRUE, where("'B' < 'a' AND 'a' <> 'A'"));
		assertEquals(Boolean.TRUE, where("born > '2024-01-31' AND born < DATEFROMPARTS(2024, 2, 1)"));
		// A qualifier picks that table's id. x names no table, and x.id still resolves to 7.
		assertEquals(Boolean.TRUE, where("t.id = 7 AND u.id = 8 AND x.id = 7"));
		// null sorts first, Long and BigDecimal compare as numbers, and strings compare as text,
		// so "10" < "9".
		assertFalse(EvalContext.isTrue(null));
		assertTrue(EvalContext.compare(null, 0) < 0);
		assertTrue(EvalContext.compare(2L, new BigDecimal("10")) < 0);
		assertTrue(EvalContext.compare("10", "9") < 0);
	}

	@Test
	void arithmeticCaseCastAndParameters() throws Exception
	{
		// Integer division and modulo give Longs (7 / 2 = 3, 7 % 3 = 1). A decimal operand gives a
		// BigDecimal, and unary minus keeps Integer.
		assertEquals(3L, eval("id / 2"));
		assertEquals(1L, eval("id % 3"));
		assertEquals(new BigDecimal("8.5"), eval("id + 1.5"));
		assertEquals(-7, eval("-id"));
		assertEquals("Ann7", eval("Name || id"));
		// With one string, EXPR parses it with precedence: 1 + 2 * 3 = 7, returned as text.
		assertEquals("7", eval("EXPR('1 + 2 * 3')"));
		fails("EXPR('1 +')", "Invalid expression syntax");
		// A null operand of || or + makes the result null.
		assertNull(eval("nothing || 'x'"));
		assertNull(eval("id + NULL"));
		fails("id / 0", "Divide by zero");
		assertEquals("seven", eval("CASE id WHEN 1 THEN 'one' WHEN 7 THEN 'seven' ELSE 'many' END"));
		// A searched CASE with no matching WHEN and no ELSE gives null.
		assertEquals("big", eval("CASE WHEN id > 5 THEN 'big' END"));
		assertNull(eval("CASE WHEN id > 50 THEN 'big' END"));
		assertEquals(42, eval("CAST('42' AS INT)"));
		// The scale 2 is applied, so 1.5 becomes 1.50, which BigDecimal.equals tells apart from
		// 1.5.
		assertEquals(new BigDecimal("1.50"), eval("CAST(1.5 AS DECIMAL(10, 2))"));
		context.setParameters(new Object[] {5});
		assertEquals(Boolean.TRUE, where("id > ?"));
		fails("missing + 1", "Unable to find the 'missing' column");
	}

	@Test
	void aggregates() throws Exception
	{
		// Over 3, null, 1, 3 and 2.5: COUNT skips the null (4), DISTINCT keeps 3, 1 and 2.5 (3),
		// and COUNT(*) counts all 5. AVG is 9.5 / 4 = 2.375, and MIN and MAX keep Integer.
		Object[] values = {3, null, 1, 3, new BigDecimal("2.5")};
		assertEquals(Arrays.asList(4L, 3L, 5L, new BigDecimal("9.5"), new BigDecimal("2.375"), 1, 3),
			Arrays.asList(aggregate("COUNT(id)", values), aggregate("COUNT(DISTINCT id)", values), aggregate("COUNT(*)", values),
				aggregate("SUM(id)", values), aggregate("AVG(id)", values), aggregate("MIN(id)", values), aggregate("MAX(id)", values)));
		// With no input, SUM gives null and COUNT gives 0.
		assertNull(aggregate("SUM(id)", new Object[0]));
		assertEquals(0L, aggregate("COUNT(id)", new Object[0]));
		Exception e = assertThrows(Exception.class, () -> aggregate("SUM(id)", new Object[] {"x"}));
		assertTrue(e.getMessage().contains("Unable to cast [x] to number."), e.getMessage());
	}

	private Object aggregate(String call, Object[] values) throws Exception
	{
		// Builds a fresh accumulator from the parsed FunctionDef and feeds it each value.
		FunctionDef def = (FunctionDef) new SqlParser("SELECT " + call + " FROM t").parse().getLeaves().get(0);
		AggregateFunction accumulator = AggregateFunction.create(def);
		// COUNT(*)'s argument parses as a MarkerNode, so each value is replaced by TRUE and nulls
		// count too.
		for (Object value : values)
			accumulator.add(def.getArguments().get(0) instanceof MarkerNode ? Boolean.TRUE : value);
		return accumulator.result();
	}
}
