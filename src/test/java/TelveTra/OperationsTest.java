/*
 * Drives the Parquet connector end to end. Each test builds a connection from a URI and property
 * pairs, runs one of the named catalog scripts through a RequestContext, and reads back the
 * records the script pushes onto a PacketQueue. Before every test, DuckDB writes fresh sample
 * Parquet files into a temporary folder. Every run in a test shares the StateStore and
 * PageProvider fields, which is how a second run carries on from the reader and page token the
 * first one left behind. The tests cover table and column listing, paged and aggregated reads,
 * drop and create, the file lock, and the errors each script reports.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Parquet operations, each run from the catalog script that pushes it. */
class OperationsTest
{
	/**
	 * JUnit gives each test its own temporary directory and deletes it afterwards, so no file
	 * written in one test reaches another.
	 */
	@TempDir
	Path dir;

	File folder;

	/** The request objects that stay from one page of a query to the next. */
	StateStore store;
	PageProvider pages;

	@BeforeEach
	void setUp() throws Exception
	{
		// The sample files go in a data subfolder, which leaves the temp directory free for the
		// parts, empty and gone folders used by other tests.
		folder = dir.resolve("data").toFile();
		folder.mkdirs();
		store = new StateStore();
		pages = new PageProvider();
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement())
		{
			// range(1, 8) stops before its end, so people holds ids 1 to 7, and i * 1.5 makes
			// score a decimal column.
			st.execute("COPY (SELECT i::INTEGER AS id, 'n' || i AS name, i * 1.5 AS score FROM range(1, 8) t(i)) TO '"
				+ new File(folder, "people.parquet") + "' (FORMAT PARQUET)");
			// codes holds a single row, and its BIGINT and DATE columns are read back below as
			// INT_64 and DATE.
			st.execute("COPY (SELECT 42::BIGINT AS code, DATE '2024-02-29' AS day) TO '" + new File(folder, "codes.parquet")
				+ "' (FORMAT PARQUET)");
		}
	}

	/**
	 * Properties are given as name, value pairs, so an odd count throws
	 * ArrayIndexOutOfBoundsException on the last name.
	 */
	ConnectionHolder connection(String uri, String... props)
	{
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put("URI", uri);
		for (int i = 0; i < props.length; i += 2)
			table.put(props[i], props[i + 1]);
		return new ConnectionHolder(table);
	}

	/** Runs a catalog script on a connection (and a query, or null) with an input of name/value pairs. */
	List<TelveTra.Record> run(ConnectionHolder connection, String sql, String script, String... input) throws Exception
	{
		// The input pairs become the _input parameter map that the script reads, such as TableName
		// or data:httpmethod.
		ParameterMap item = new ParameterMap("_input");
		for (int i = 0; i < input.length; i += 2)
			item.add(input[i], input[i + 1]);
		PacketQueue queue = new PacketQueue();
		RequestContext context = new RequestContext(script, ClassRegistry.createDefault(), item, queue);
		context.setAttribute("connection", connection);
		context.setAttribute("statestore", store);
		context.setAttribute("pageprovider", pages);
		// The query attribute is set only for runs that carry SQL, so listing, connect and close
		// runs leave it unset.
		if (sql != null)
			context.setAttribute("query", Statement2.fromSql(sql));
		// The script's text is fetched by name from the default catalog, and the handler of its
		// root element runs the whole script against the context.
		Element root = ElementUtils.load(script, ScriptCatalog.defaultInstance().getScript(script));
		((ScriptOperation) root.handler).execute(context);
		// The queue is drained after execution and belongs to this run alone, so the result holds
		// only this run's records.
		return queue.drain();
	}

	static List<String> column(List<TelveTra.Record> rows, String name)
	{
		List<String> values = new ArrayList<String>();
		for (TelveTra.Record row : rows)
			values.add(row.get(name));
		return values;
	}

	@Test
	void tablesAreListedOnePerFile() throws Exception
	{
		List<TelveTra.Record> rows = run(connection(folder.getPath()), null, "SYS_TABLES.RSD");
		// Tables are named after their files without the extension and listed in name order, so
		// codes comes before people and row 1 is people.
		assertEquals(List.of("codes", "people"), column(rows, "TableName"));
		assertEquals(new File(folder, "people.parquet").getPath(), rows.get(1).get("other:uri"));
		assertEquals("TABLE", rows.get(1).get("TableType"));
		// AggregateFiles lists the whole folder as one table under the TableName property
		rows = run(connection(folder.getPath(), "AggregateFiles", "true", "TableName", "All"), null, "SYS_TABLES.RSD");
		assertEquals(List.of("All"), column(rows, "TableName"));
	}

	@Test
	void columnsAreListedWithTheirTypes() throws Exception
	{
		List<TelveTra.Record> rows = run(connection(folder.getPath()), null, "SYS_TABLECOLUMNS.RSD", "TableName", "people");
		assertEquals(List.of("id", "name", "score"), column(rows, "ColumnName"));
		assertEquals("people", rows.get(0).get("TableName"));
		assertEquals(List.of("INT_32", "UTF8", "DECIMAL"), column(rows, "DataTypeName"));
		// Here the URI names a single file rather than a folder, with AggregateFiles on, and the
		// table is still found under the given TableName.
		rows = run(connection(new File(folder, "codes.parquet").getPath(), "AggregateFiles", "true", "TableName", "codes"), null,
			"SYS_TABLECOLUMNS.RSD", "TableName", "codes");
		assertEquals(List.of("code", "day"), column(rows, "ColumnName"));
		assertEquals(List.of("INT_64", "DATE"), column(rows, "DataTypeName"));
	}

	@Test
	void rowsAreReadAPageAtATimeUpToTheLimit() throws Exception
	{
		// With a page size of 3 and LIMIT 5, the first run returns ids 1 to 3 and the second the
		// remaining 4 and 5.
		ConnectionHolder connection = connection(folder.getPath(), "PageSize", "3");
		String sql = "SELECT * FROM people LIMIT 5";
		List<TelveTra.Record> first = run(connection, sql, "SYS_DATA.RSD", "TableName", "people");
		assertEquals(List.of("1", "2", "3"), column(first, "id"));
		assertEquals("n1", first.get(0).get("name"));
		// A full page of 3 rows leaves a page token, and the reader is kept under iterator so that
		// the next run goes on from id 4.
		assertNotNull(pages.takePageToken(), "a full page asks for the next one");
		assertNotNull(store.get("iterator"), "the reader is kept for the next page");
		// The same connection, SQL and shared store make this run fetch the next page rather than
		// start the query again.
		List<TelveTra.Record> second = run(connection, sql, "SYS_DATA.RSD", "TableName", "people");
		assertEquals(List.of("4", "5"), column(second, "id"));
		assertNull(pages.getPageToken(), "a short page ends the paging");
		// closing the result set closes the kept reader and empties the store
		run(connection, null, "SYS_RESULTSET_CLOSE.RSD");
		assertTrue(store.keys().isEmpty());
	}

	@Test
	void aggregatedFilesAreReadAsOneTable() throws Exception
	{
		File parts = dir.resolve("parts").toFile();
		parts.mkdirs();
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement())
		{
			// p1 holds ids 1 to 3 and p2 holds ids 4 and 5, so with a page size of 3 the five ids
			// cross a file boundary and take two pages.
			st.execute("COPY (SELECT i::INTEGER AS id FROM range(1, 4) t(i)) TO '" + new File(parts, "p1.parquet") + "' (FORMAT PARQUET)");
			st.execute("COPY (SELECT i::INTEGER AS id FROM range(4, 6) t(i)) TO '" + new File(parts, "p2.parquet") + "' (FORMAT PARQUET)");
		}
		ConnectionHolder connection = connection(parts.getPath(), "AggregateFiles", "true", "TableName", "Parts", "PageSize", "3");
		List<String> ids = new ArrayList<String>();
		// The loop runs until no more pages are reported, and the cap of 10 ids stops it if paging
		// never ends.
		do
		{
			pages.takePageToken();
			ids.addAll(column(run(connection, "SELECT * FROM Parts", "SYS_DATA.RSD", "TableName", "Parts"), "id"));
		}
		while (pages.hasMorePages() && ids.size() < 10);
		assertEquals(List.of("1", "2", "3", "4", "5"), ids);
		assertTrue(new File(parts, "p1.parquet").exists(), "local files are read in place, never deleted");
	}

	@Test
	void aTableIsDroppedAndCreated() throws Exception
	{
		ConnectionHolder connection = connection(folder.getPath());
		// The data:httpmethod input picks the operation: DELETE with DROP TABLE removes the
		// table's file, and POST with CREATE TABLE writes a new one.
		run(connection, "DROP TABLE codes", "SYS_TABLES.RSD", "data:httpmethod", "DELETE");
		assertFalse(new File(folder, "codes.parquet").exists());
		assertTrue(new File(folder, "people.parquet").exists(), "only the named table's file goes");
		run(connection, "CREATE TABLE orders (id INT, item VARCHAR(20))", "SYS_TABLES.RSD", "data:httpmethod", "POST");
		File created = new File(folder, "orders.parquet");
		assertTrue(created.isFile());
		// DuckDB's DESCRIBE of the new file checks that the declared columns made it into the
		// Parquet schema, in order.
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement();
			ResultSet rs = st.executeQuery("SELECT column_name FROM (DESCRIBE SELECT * FROM '" + created + "')"))
		{
			assertTrue(rs.next());
			assertEquals("id", rs.getString(1));
			assertTrue(rs.next());
			assertEquals("item", rs.getString(1));
		}
	}

	@Test
	void aFileLockIsHeldAndTakenOverWhenStale() throws Exception
	{
		String data = dir.resolve("state.txt").toString();
		FileLockProvider first = new FileLockProvider(data);
		// The first holder takes the lock with a 5000 ms timeout and writes owner data, which a
		// separate provider on the same path can read back.
		first.acquire("k", 5000);
		first.writeLock("k", "owner=1");
		assertEquals("owner=1", new FileLockProvider(data).readLock("k"));
		// the data file exists and the lock is held: a second holder waits out its timeout, then takes it
		long start = System.currentTimeMillis();
		// The second provider waits out its 300 ms timeout before taking the held lock. The 250 ms
		// floor allows for timer coarseness, and the 5 s cap fails the test if the call blocks.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new FileLockProvider(data).acquire("k", 300));
		assertTrue(System.currentTimeMillis() - start >= 250);
		first.release("k");
		// The lock is a file next to the data file with a .lock suffix, and release deletes it.
		assertFalse(new File(data + ".lock").exists());
		// missing parent folders are made
		String deeper = dir.resolve("a").resolve("b").resolve("state.txt").toString();
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new FileLockProvider(deeper).acquire("k", 300));
		// The deeper path's a and b folders did not exist, yet the lock file is created there.
		assertTrue(new File(deeper + ".lock").exists());
	}

	@Test
	void eachOpGivesItsOwnError() throws Exception
	{
		File empty = dir.resolve("empty").toFile();
		empty.mkdirs();
		// an empty folder lists no table, and has no columns for a table
		assertTrue(run(connection(empty.getPath()), null, "SYS_TABLES.RSD").isEmpty());
		ProcessingException noFile = assertThrows(ProcessingException.class,
			() -> run(connection(empty.getPath()), null, "SYS_TABLECOLUMNS.RSD", "TableName", "people"));
		// The message names both the file type and the table asked for, here people in a folder
		// with no files at all.
		assertTrue(noFile.getMessage().contains("does not contain any Parquet file matching TableName: people"), noFile.getMessage());
		ProcessingException missing = assertThrows(ProcessingException.class,
			() -> run(connection(folder.getPath()), null, "SYS_TABLECOLUMNS.RSD", "TableName", "nosuch"));
		assertTrue(missing.getMessage().contains("matching TableName: nosuch"), missing.getMessage());
		ProcessingException noTable = assertThrows(ProcessingException.class,
			() -> run(connection(folder.getPath()), null, "SYS_TABLECOLUMNS.RSD"));
		// Without a TableName input, the column listing reports that one is required rather than
		// listing every table.
		assertTrue(noTable.getMessage().contains("TableName must be specified"), noTable.getMessage());
		// a URI whose scheme no transport knows, and a folder that does not exist
		ProcessingException scheme = assertThrows(ProcessingException.class,
			() -> run(connection("nosuch://host/dir/"), null, "SYS_TABLES.RSD"));
		assertTrue(scheme.getMessage().contains("no transport supports"), scheme.getMessage());
		String gone = dir.resolve("gone").toString();
		ProcessingException notThere = assertThrows(ProcessingException.class, () -> run(connection(gone), null, "SYS_TABLES.RSD"));
		assertTrue(notThere.getMessage().contains("does not exist"), notThere.getMessage());
		// SYS_CONNECT checks the folder as well, so a missing folder fails at connect time.
		ProcessingException connect = assertThrows(ProcessingException.class, () -> run(connection(gone), null, "SYS_CONNECT.RSD"));
		assertTrue(connect.getMessage().contains("does not exist"), connect.getMessage());
		// The existing folder connects, and the absence of an exception is the check.
		run(connection(folder.getPath()), null, "SYS_CONNECT.RSD");
	}
}
