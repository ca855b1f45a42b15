/*
 * Checks the Parquet reader against files that DuckDB writes into a JUnit temporary folder. Each
 * test writes a file with a DuckDB COPY, reads it through ParquetFileReader or PageProcessor into
 * the output records of an InputConfig, and compares each field's text with what DuckDB reads back
 * or with fixed values. Every read needs a fresh InputConfig, made by config() or read(), because
 * rows accumulate in that config's record list. A file is opened before advanceRows or processPage
 * is called, and the row counts those calls rely on are known once the file is open.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParquetReadTest
{
	@TempDir
	Path dir;

	/**
	 * Expected column names in the order the SELECT produces them; readsDuckDbFiles checks the
	 * schema from readRecords against this array position by position.
	 */
	private static final String[] NAMES = { "i", "n", "l", "d", "s", "u", "b", "dt", "ts", "dec", "big", "tm" };

	/**
	 * 5000 rows chosen so that nulls, signs and types vary: n is null when i is a multiple of 7, s
	 * when i is a multiple of 3, and the decimals are negative below i = 2500, e.g. i = 0 gives (0
	 * - 2500) * 1.25 = -3125.00 for dec.
	 */
	private static final String SELECT = "SELECT i::INT AS i, CASE WHEN i % 7 = 0 THEN NULL ELSE i * 3 END::INT AS n,"
			+ " (i * 1000000000)::BIGINT AS l, i / 3.0::DOUBLE AS d,"
			+ " CASE WHEN i % 3 = 0 THEN NULL ELSE 's' || (i % 5) END AS s, 'name' || i AS u, i % 2 = 0 AS b,"
			+ " DATE '2020-01-01' + i::INT AS dt, TIMESTAMP '2021-05-06 07:08:09.123' + INTERVAL (i * 1001) MILLISECOND AS ts,"
			+ " ((i - 2500) * 1.25)::DECIMAL(9,2) AS dec, ((i - 2500) * 1.25)::DECIMAL(30,3) AS big,"
			+ " TIME '01:02:03' + INTERVAL (i) SECOND AS tm FROM range(0, 5000) t(i)";

	/**
	 * An input config whose connection holder has no properties, unlike read(), which sets
	 * DataModel=Relational; each call starts a new, empty output list.
	 */
	private InputConfig config() throws Exception
	{
		RequestContext context = new RequestContext("test", null, null, null);
		context.setAttribute("connection", new ConnectionHolder(new Hashtable()));
		return new InputConfig(context, null);
	}

	/** Files DuckDB writes, in every codec and both page versions, come out as the rows DuckDB reads back. */
	@Test
	void readsDuckDbFiles() throws Exception
	{
		// Loading the driver class registers it with DriverManager, so the bare jdbc:duckdb: URL
		// opens an in-memory database.
		Class.forName("org.duckdb.DuckDBDriver");
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); java.sql.Statement st = duck.createStatement())
		{
			for (String codec : new String[] { "UNCOMPRESSED", "SNAPPY", "GZIP", "ZSTD" })
			{
				for (String version : new String[] { "V1", "V2" })
				{
					String file = dir.resolve(codec + version + ".parquet").toString();
					// COPY finishes writing the file before this project's reader opens it; each
					// codec and page version pair gets its own file, e.g. GZIPV2.parquet, with row
					// groups of 2048 asked for against 5000 rows.
					st.execute("COPY (" + SELECT + ") TO '" + file + "' (FORMAT PARQUET, COMPRESSION " + codec
							+ ", PARQUET_VERSION " + version + ", ROW_GROUP_SIZE 2048)");

					InputConfig config = config();
					// readRecords reports the schema as ColumnInfo entries; only their names and
					// order are checked here.
					ArrayList<ColumnInfo> columns = new ParquetFileReader().readRecords(file, config);
					assertEquals(NAMES.length, columns.size());
					for (int c = 0; c < NAMES.length; c++)
						assertEquals(NAMES[c], columns.get(c).name);

					// A separate reader does the row pass; with null for the column list the rows
					// still carry all twelve names read below, and rowCount is already 5000 before
					// any row is read.
					ParquetFileReader reader = new ParquetFileReader();
					reader.openWithColumns(file, null);
					assertEquals(5000, reader.rowCount);
					// Asking for exactly rowCount rows reads the whole file; the rows land in
					// config's output records, and getRowsRead must agree with both counts.
					reader.advanceRows(reader.rowCount, config);
					Vector<TelveTra.Record> rows = config.getOutputRecords();
					assertEquals(5000, rows.size());
					assertEquals(5000, reader.getRowsRead());

					// DuckDB's own read, sorted by i, is the reference; rows are matched by
					// position r, so the reader must return them in i order.
					ResultSet rs = st.executeQuery("SELECT * FROM read_parquet('" + file + "') ORDER BY i");
					for (int r = 0; rs.next(); r++)
					{
						TelveTra.Record row = rows.get(r);
						String where = codec + " " + version + " row " + r + " ";
						assertEquals(rs.getString("i"), row.get("i"), where);
						assertEquals(rs.getString("n"), row.get("n"), where);
						assertEquals(rs.getString("l"), row.get("l"), where);
						// Doubles, booleans and timestamps are compared as parsed values rather
						// than text, so formatting such as trailing zeros cannot cause a mismatch.
						assertEquals(rs.getDouble("d"), Double.parseDouble(row.get("d")), where);
						assertEquals(rs.getString("s"), row.get("s"), where);
						assertEquals(rs.getString("u"), row.get("u"), where);
						assertEquals(rs.getBoolean("b"), Boolean.parseBoolean(row.get("b")), where);
						assertEquals(rs.getString("dt"), row.get("dt"), where);
						assertEquals(Timestamp.valueOf(rs.getString("ts")), Timestamp.valueOf(row.get("ts")), where);
						// compareTo ignores scale, so 2.50 and 2.5 match; the reader's text is
						// appended to the failure message.
						assertEquals(0, rs.getBigDecimal("dec").compareTo(new BigDecimal(row.get("dec"))), where + row.get("dec"));
						assertEquals(0, rs.getBigDecimal("big").compareTo(new BigDecimal(row.get("big"))), where + row.get("big"));
						// The reader gives a time as milliseconds since midnight: for i = 2 the
						// time is 01:02:05, which is 3725 seconds, so 3725000.
						assertEquals(rs.getTime("tm").toLocalTime().toSecondOfDay() * 1000L, Long.parseLong(row.get("tm")), where);
					}
				}
			}
		}
	}

	/** PageProcessor, as ListDataOperation's RowReader drives it, gives a file's rows a page at a time across row groups. */
	@Test
	void readsPagesAcrossRowGroups() throws Exception
	{
		Class.forName("org.duckdb.DuckDBDriver");
		String file = dir.resolve("paged.parquet").toString();
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); java.sql.Statement st = duck.createStatement())
		{
			st.execute("COPY (SELECT i::INT AS id, 'n' || i AS name FROM range(0, 5000) t(i)) TO '" + file
					+ "' (FORMAT PARQUET, ROW_GROUP_SIZE 2048)");
		}
		// init opens the file from row 0; pageCount then holds the file's 5000 rows, a row count
		// rather than a number of pages.
		PageProcessor pages = new PageProcessor();
		pages.init(file, 0, null);
		assertEquals(5000, pages.pageCount);
		ArrayList<Integer> sizes = new ArrayList<Integer>();
		int next = 0;
		// Each pass asks for 1500 rows into a fresh config, giving 1500, 1500, 1500 and then 500;
		// the short page ends the loop, and pages of 1500 do not line up with the 2048-row groups
		// asked for.
		while (true)
		{
			InputConfig config = config();
			// processPage returns true on the last, 500-row call as well, so the loop stops on the
			// short size, not on the return value.
			assertTrue(pages.processPage(1500, config, file));
			Vector<TelveTra.Record> rows = config.getOutputRecords();
			sizes.add(rows.size());
			if (sizes.size() == 1)
				assertEquals(1500, pages.getRowCount());
			for (TelveTra.Record row : rows)
			{
				assertEquals(java.util.Arrays.asList("id", "name"), row.getColumns());
				// next runs on across pages, so a row that is repeated, skipped or out of order at
				// a page or row-group seam fails here.
				assertEquals(String.valueOf(next), row.get("id"));
				assertEquals("n" + next++, row.get("name"));
			}
			if (rows.size() < 1500)
				break;
		}
		pages.close();
		assertEquals(java.util.Arrays.asList(1500, 1500, 1500, 500), sizes);
	}

	/** The rows of one table of a file under DataModel=Relational, as ParquetFileReader writes them. */
	private Vector<TelveTra.Record> read(File file, String table) throws Exception
	{
		// URI is the folder that holds the file, and DataModel=Relational splits nested data into
		// tables; the TableName field of the _input record picks which table's rows come back.
		Hashtable<String, String> props = new Hashtable<String, String>();
		props.put("URI", file.getParent());
		props.put("DataModel", "Relational");
		TelveTra.Record in = new TelveTra.Record();
		in.set("TableName", table);
		RequestContext context = new RequestContext("SYS_DATA.RSD", ClassRegistry.createDefault(), new ParameterMap("_input", in), new PacketQueue());
		context.setAttribute("connection", new ConnectionHolder(props));
		context.setAttribute("statestore", new StateStore());
		InputConfig config = new InputConfig(context, new ParameterMap("_input", in));
		ParquetFileReader reader = new ParquetFileReader();
		reader.openWithColumns(file.getPath(), null);
		// Integer.MAX_VALUE reads to the end of the file, whatever its row count.
		reader.advanceRows(Integer.MAX_VALUE, config);
		return config.getOutputRecords();
	}

	/** Lists of structs become child tables linked by _id keys; plain structs become dotted columns. */
	@Test
	void readsNestedTablesOfTheRelationalModel() throws Exception
	{
		Class.forName("org.duckdb.DuckDBDriver");
		File file = dir.resolve("orders.parquet").toFile();
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); java.sql.Statement st = duck.createStatement())
		{
			// Two orders (i = 1 and 2), each with two lines; the first line has two parts and the
			// second has one, giving 2 orders, 4 lines and 6 parts.
			st.execute("COPY (SELECT i AS id, {'city': 'x' || i, 'zip': i * 10} AS addr, [{'sku': 'a' || i, 'dim': {'w': i, 'h': 2},"
					+ " 'parts': [{'p': 'p' || i}, {'p': 'q' || i}]}, {'sku': 'b' || i, 'dim': {'w': 5, 'h': i}, 'parts': [{'p': 'r' || i}]}] AS lines"
					+ " FROM range(1, 3) t(i)) TO '" + file + "' (FORMAT PARQUET)");
		}
		// A list of structs adds a child table named by its dotted path, while the plain struct
		// addr adds no table.
		assertEquals(java.util.Arrays.asList("orders", "orders.lines", "orders.lines.parts"), new ParquetFileReader().readTableNames(file.getPath()));

		Vector<TelveTra.Record> lines = read(file, "orders.lines");
		assertEquals(4, lines.size());
		// A child row starts with its own _id, then the parent's key named parentTable:_id, then
		// its fields, with struct fields flattened to dotted names.
		assertEquals(java.util.Arrays.asList("_id", "orders:_id", "sku", "dim.w", "dim.h"), lines.get(0).getColumns().subList(0, 5));
		// _id counts across the whole child table: the fourth line is order 2's second line, so
		// _id 4, parent 2, sku b2, dim.w the fixed 5 and dim.h = i = 2.
		assertEquals(java.util.Arrays.asList("4", "2", "b2", "5", "2"), lines.get(3).getValues().subList(0, 5));

		Vector<TelveTra.Record> parts = read(file, "orders.lines.parts");
		String[][] expected = { { "1", "1", "p1" }, { "2", "1", "q1" }, { "3", "2", "r1" }, { "4", "3", "p2" }, { "5", "3", "q2" }, { "6", "4", "r2" } };
		assertEquals(expected.length, parts.size());
		for (int r = 0; r < expected.length; r++)
		{
			assertEquals(java.util.Arrays.asList("_id", "orders.lines:_id", "p"), parts.get(r).getColumns());
			assertEquals(java.util.Arrays.asList(expected[r]), parts.get(r).getValues());
		}
	}

	/** A file that is not Parquet fails with the reader's own error. */
	/** A list of strings holding a quote and a backslash comes out as valid JSON. */
	@Test
	void listValuesAreEscapedInTheirJson() throws Exception
	{
		Class.forName("org.duckdb.DuckDBDriver");
		String file = dir.resolve("quotes.parquet").toString();
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); java.sql.Statement st = duck.createStatement())
		{
			// After Java unescaping, the SQL literals are say "hi" and a\b, the second holding a
			// single backslash.
			st.execute("COPY (SELECT ['say \"hi\"', 'a\\b'] AS tags) TO '" + file + "' (FORMAT PARQUET)");
		}
		InputConfig config = config();
		ParquetFileReader reader = new ParquetFileReader();
		reader.openWithColumns(file, null);
		reader.advanceRows(reader.rowCount, config);
		// The list column comes out as JSON array text, with each quote written as backslash-quote
		// and the backslash doubled.
		assertEquals("[\"say \\\"hi\\\"\",\"a\\\\b\"]", config.getOutputRecords().get(0).get("tags"));
	}

	@Test
	void rejectsNonParquetFile() throws Exception
	{
		File text = dir.resolve("notes.parquet").toFile();
		Files.write(text.toPath(), "this is plain text, not a parquet file at all".getBytes("UTF-8"));
		// Text that is not Parquet must fail at open with a ProcessingException that carries a
		// message.
		ProcessingException e = assertThrows(ProcessingException.class, () -> new ParquetFileReader().openWithColumns(text.getPath(), null));
		assertNotNull(e.getMessage());
		File tiny = dir.resolve("tiny.parquet").toFile();
		// A file of only the four marker bytes PAR1 has no room for a footer and must also fail at
		// open.
		Files.write(tiny.toPath(), new byte[] { 'P', 'A', 'R', '1' });
		assertThrows(ProcessingException.class, () -> new ParquetFileReader().openWithColumns(tiny.getPath(), null));
	}
}
