package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DerbyDriver against a real embedded Derby database in a temporary folder: a cache table made
 * from a source table's structure, filled by MERGE, and read back through the driver's SQL
 * builder (Derby's rewriter: LIMIT as OFFSET/FETCH, INDEXOF as LOCATE - 1).
 */
class DerbyCacheTest
{
	@TempDir
	Path dir;

	private DerbyDriver driver;
	private String database;

	@BeforeEach
	void open() throws Exception
	{
		// Keeps Derby's log file in the temporary folder instead of the working directory.
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		// DerbyDriver opens an existing database only: the cache database is made first
		database = dir.resolve("cache").toString();
		DriverManager.getConnection("jdbc:derby:" + database + ";create=true").close();
		driver = new DerbyDriver(null);
		driver.open("jdbc:derby:" + database);
	}

	@AfterEach
	void shutDown() throws Exception
	{
		// The driver is closed before the database is shut down, so Derby holds no files in the
		// folder when it is cleaned up.
		driver.close();
		try {
			DriverManager.getConnection("jdbc:derby:" + database + ";shutdown=true");
		} catch (SQLException expected) {
			// Derby reports a shut-down database as an SQLException
		}
	}

	/**
	 * Every Integer is bound as INTEGER and anything else as VARCHAR, so DECIMAL and TIMESTAMP
	 * values are bound through params instead.
	 */
	private Object run(String sql, int kind, Object... values) throws Exception
	{
		PlanOptions params = new PlanOptions();
		for (Object value : values)
			params.add(new CallParameter(null, value instanceof Integer ? Types.INTEGER : Types.VARCHAR, value));
		return driver.runStatement(new ExecuteRequest(Statement2.parse(sql), kind), params, 0);
	}

	@SuppressWarnings("unchecked")
	private List<Object[]> query(String sql, Object... values) throws Exception
	{
		return (List<Object[]>) run(sql, ExecuteRequest.QUERY, values);
	}

	@Test
	void cacheTableIsCreatedFilledByMergeAndRead() throws Exception
	{
		run("CREATE TABLE SRC (ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(20), PRICE DECIMAL(10, 2))", ExecuteRequest.UPDATE);
		assertEquals(1, run("INSERT INTO SRC (ID, NAME, PRICE) VALUES (?, ?, 1.50)", ExecuteRequest.UPDATE, 1, "alpha"));
		run("INSERT INTO SRC (ID, NAME, PRICE) VALUES (?, ?, 2.25)", ExecuteRequest.UPDATE, 2, "beta");

		// the cache table takes the source's structure without its rows; its name is stored in upper case
		ScopeNode cache = driver.createTableAs(new ScopeNode(null, null, "SRC"), new ScopeNode(null, null, "cache_src"), true, new ConversionContext());
		// Asked for as "cache_src", the table comes back as CACHE_SRC; lookups below find it in
		// either case.
		assertEquals("CACHE_SRC", cache.getTable());
		assertTrue(query("SELECT ID FROM CACHE_SRC").isEmpty());

		FieldDefinition[] columns = driver.getColumns(null, null, "cache_src", "ignored");
		assertEquals(3, columns.length);
		assertEquals("NAME", columns[1].getName());
		assertEquals(Types.VARCHAR, columns[1].getType());
		assertEquals(20, columns[1].getSize());
		assertEquals(Types.DECIMAL, columns[2].getType());
		// DECIMAL(10, 2) is reported with size 12, not its precision 10.
		assertEquals(12, columns[2].getSize());
		assertEquals("SystemDataType", columns[0].getExtraInfo().get(0));
		assertEquals("INTEGER", columns[0].getExtraInfo().get(1));

		// rows are matched by the key columns: new rows inserted, matched rows updated
		ConversionContext byId = new ConversionContext();
		// The key column is given in lower case and still matches ID.
		byId.keyMode = 1;
		byId.keyColumns = new String[] { "id" };
		driver.merge(cache, new ScopeNode(null, null, "src"), byId);
		run("UPDATE SRC SET NAME = ? WHERE ID = ?", ExecuteRequest.UPDATE, "bravo", 2);
		run("INSERT INTO SRC (ID, NAME, PRICE) VALUES (?, ?, 3)", ExecuteRequest.UPDATE, 3, "gamma");
		// The second merge updates row 2 to bravo and inserts row 3; row 1 is matched again and
		// stays a single row.
		driver.merge(cache, new ScopeNode(null, null, "SRC"), byId);

		List<Object[]> rows = query("SELECT ID, NAME, PRICE FROM CACHE_SRC ORDER BY ID");
		assertEquals(3, rows.size());
		assertArrayEquals(new Object[] { 2, "bravo", new BigDecimal("2.25") }, rows.get(1));
		assertEquals("gamma", rows.get(2)[1]);

		// a source column wider than the cache's widens it where size alterations are allowed
		ColumnInfo2[] wider = { new ColumnInfo2("ID", Types.INTEGER, 10), new ColumnInfo2("NAME", Types.VARCHAR, 50) };
		RequestOptions source = new RequestOptions(new ResultPlanNode(null, null, wider), true);
		// With no flags nothing is altered; flag 8 allows size changes, and then only NAME, whose
		// 50 exceeds its 20, is widened.
		assertTrue(driver.alterColumnType(source, cache, new ConversionContext()).getColumns().isEmpty());
		ConversionContext sizes = new ConversionContext();
		sizes.flags = 8;
		assertEquals(List.of("NAME"), driver.alterColumnType(source, cache, sizes).getColumns());
		assertEquals(50, driver.getColumns(null, null, "CACHE_SRC", null)[1].getSize());

		// LIMIT and OFFSET become OFFSET ... FETCH; INDEXOF becomes LOCATE(b, a) - 1
		rows = query("SELECT ID, INDEXOF(NAME, 'a') AS POS FROM CACHE_SRC WHERE ID > ? ORDER BY ID LIMIT 1", 1);
		assertEquals(1, rows.size());
		// LOCATE('a', 'bravo') is 3, so INDEXOF gives the zero-based 2; ID > 1 with LIMIT 1 keeps
		// only row 2.
		assertArrayEquals(new Object[] { 2, 2 }, rows.get(0));
		rows = query("SELECT NAME FROM CACHE_SRC ORDER BY ID LIMIT 2 OFFSET 1");
		// OFFSET 1 skips alpha, leaving bravo and gamma.
		assertEquals(2, rows.size());
		assertEquals("bravo", rows.get(0)[0]);

		// a rename is written in Derby's own form
		String rename = driver.translate(new RenameStatement(cache, new TableReference(new ScopeNode(null, null, "OLD_CACHE"), false)));
		assertEquals("RENAME TABLE \"CACHE_SRC\" TO \"OLD_CACHE\"", rename);
		run(rename, ExecuteRequest.UPDATE);
		assertEquals(3, query("SELECT ID FROM OLD_CACHE").size());

		// INDEXOF keeps its alias, which ORDER BY names
		rows = query("SELECT NAME, INDEXOF(NAME, 'a') AS POS FROM OLD_CACHE ORDER BY POS");
		// POS is 0 for alpha, 1 for gamma and 2 for bravo, so gamma sorts second.
		assertEquals("gamma", rows.get(1)[0]);
		// a DECIMAL parameter keeps its scale
		driver.runStatement(new ExecuteRequest(Statement2.parse("UPDATE SRC SET PRICE = ? WHERE ID = 1"), ExecuteRequest.UPDATE), params(new CallParameter(null, Types.DECIMAL, new BigDecimal("12.34"))), 0);
		assertEquals(new BigDecimal("12.34"), query("SELECT PRICE FROM SRC WHERE ID = 1").get(0)[0]);
		// a TIMESTAMP parameter keeps its fraction of a second
		run("CREATE TABLE EVENTS (HAPPENED TIMESTAMP)", ExecuteRequest.UPDATE);
		java.sql.Timestamp at = java.sql.Timestamp.valueOf("2024-05-06 07:08:09.123456");
		driver.runStatement(new ExecuteRequest(Statement2.parse("INSERT INTO EVENTS (HAPPENED) VALUES (?)"), ExecuteRequest.UPDATE), params(new CallParameter(null, Types.TIMESTAMP, at)), 0);
		assertEquals(at, query("SELECT HAPPENED FROM EVENTS").get(0)[0]);
		// schemas are listed by their own names
		List<String> names = new java.util.ArrayList<String>();
		for (SchemaInfo schema : driver.getSchemas("%"))
			names.add(schema.getName());
		// The pattern % matches every schema.
		assertTrue(names.contains("APP") && names.contains("SYS"), names.toString());
	}

	@Test
	void errorsOfConnectionMergeAndStatements() throws Exception
	{
		DerbyDriver missing = new DerbyDriver(null);
		// Opening a missing database does not fail; the error comes with the first use.
		missing.open("database=" + dir.resolve("nowhere"));
		ProcessingException e = assertThrows(ProcessingException.class, () -> missing.getColumns(null, null, "T", null));
		assertTrue(e.getMessage().contains("could not be found"), e.getMessage());
		DerbyDriver none = new DerbyDriver(null);
		// With no database in the properties there is nothing to open; again the error waits for
		// the first use.
		none.open("user=app");
		e = assertThrows(ProcessingException.class, () -> none.getColumns(null, null, "T", null));
		assertTrue(e.getMessage().contains("must provide a value for the database"), e.getMessage());

		run("CREATE TABLE SRC (ID INTEGER, NAME VARCHAR(20))", ExecuteRequest.UPDATE);
		ScopeNode cache = driver.createTableAs(new ScopeNode(null, null, "SRC"), new ScopeNode(null, null, "C"), true, new ConversionContext());
		// a merge with no key to match rows by is refused before anything runs
		e = assertThrows(ProcessingException.class, () -> driver.merge(cache, new ScopeNode(null, null, "SRC"), new ConversionContext()));
		assertTrue(e.getMessage().contains("no columns to match rows by"), e.getMessage());
		// dropping the existing cache table first makes a second create succeed
		driver.createTableAs(new ScopeNode(null, null, "SRC"), cache, true, new ConversionContext());
		// With the drop flag false the existing table stays, and Derby refuses to create it again.
		assertThrows(SQLException.class, () -> driver.createTableAs(new ScopeNode(null, null, "SRC"), cache, false, new ConversionContext()));
		// a value that is not a number for an INTEGER parameter fails before the database
		assertThrows(NumberFormatException.class, () -> driver.runStatement(new ExecuteRequest(Statement2.parse("INSERT INTO SRC (ID) VALUES (?)"), 1), params(new CallParameter(null, Types.INTEGER, "x")), 0));

		// Merge support is switched off by a connection property and checked before the key: this
		// context has no key columns, yet the error is the unsupported feature.
		DerbyDriver noMerge = new DerbyDriver(null);
		noMerge.open("database=" + database + ";supportsmerge=false");
		UnsupportedFeatureException u = assertThrows(UnsupportedFeatureException.class, () -> noMerge.merge(cache, new ScopeNode(null, null, "SRC"), new ConversionContext()));
		assertTrue(u.getMessage().contains("not supported in Derby"), u.getMessage());
	}

	private static PlanOptions params(CallParameter p)
	{
		PlanOptions params = new PlanOptions();
		params.add(p);
		return params;
	}
}
