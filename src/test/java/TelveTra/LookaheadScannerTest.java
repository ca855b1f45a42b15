/*
 * Checks two row readers over a live DuckDB cursor: LookaheadScanner, which reads a row as soon as
 * next() is called, and PagedReader, whose advance() leaves the read until later. Both readers get
 * their cursor by direct field assignment.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LookaheadScannerTest
{
	/**
	 * With 250 rows and a page size of 100, the reader gets two full pages and then a partial page
	 * of 50, so it crosses two page boundaries.
	 */
	private static final String ROWS = "SELECT i, 'r' || i AS s FROM range(0, 250) t(i) ORDER BY i";

	/** LookaheadScanner reads every row of a cursor, across page boundaries, and then stops. */
	@Test
	void lookaheadScannerReadsEveryRowPageByPage() throws Exception
	{
		// The DuckDB driver is loaded explicitly so that DriverManager can find it for the
		// jdbc:duckdb: URL.
		Class.forName("org.duckdb.DuckDBDriver");
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement(); ResultSet rs = st.executeQuery(ROWS))
		{
			LookaheadScanner scanner = new LookaheadScanner();
			scanner.cursor = rs;
			scanner.pageSize = 100;
			List<Object[]> rows = new ArrayList<Object[]>();
			while (scanner.next())
				rows.add(scanner.getRow());
			assertEquals(250, rows.size());
			for (int i = 0; i < rows.size(); i++)
			{
				// DuckDB's range yields BIGINT values, so the id is compared as a long through
				// Number.
				assertEquals((long) i, ((Number) rows.get(i)[0]).longValue());
				assertEquals("r" + i, rows.get(i)[1]);
			}
			// Calling next() again after the end must keep returning false and leave no current
			// row.
			assertFalse(scanner.next(), "past the end it stays at the end");
			assertNull(scanner.getRow());
		}
	}

	/** The scanner reads a row in next(), a lazy reader only when asked; neither reads once the cursor is closed. */
	@Test
	void eagerScannerReadsAtOnceAndStopsOnClosedCursor() throws Exception
	{
		Class.forName("org.duckdb.DuckDBDriver");
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement())
		{
			ResultSet first = st.executeQuery(ROWS);
			LookaheadScanner eager = new LookaheadScanner();
			eager.cursor = first;
			assertTrue(eager.next());
			// Closing the cursor right after next() separates a row already copied from one still
			// waiting to be read.
			first.close();
			assertEquals("r0", eager.getRow()[1], "the row was read before the cursor closed");
			assertFalse(eager.next(), "nothing is read from a closed cursor");

			ResultSet second = st.executeQuery(ROWS);
			// The empty anonymous subclass gives a plain PagedReader without the scanner's eager
			// read.
			PagedReader lazy = new PagedReader() {};
			lazy.cursor = second;
			lazy.advance();
			second.close();
			// advance() did not copy the row before the cursor closed, so no row is available
			// afterwards.
			assertNull(lazy.getRow(), "the lazy reader had not read the row yet");
		}
	}
}
