/*
 * Checks temporary tables and folder aggregation of the Parquet driver over JDBC. DuckDB fills a
 * shared temporary folder once, with one people file and two part files in a subfolder. Each test
 * opens its own driver connection on a folder and compares query results as pipe-joined strings
 * built by rows. The first test builds '#' and '#TEMP' tables with INSERT, INSERT ... SELECT and
 * CREATE, then drops one. The second reads the parts folder as a single table.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Temporary tables through ResultBindingStatement, and AggregateFiles, through JDBC. */
class TempTableBindingTest
{
	@TempDir
	static Path folder;

	static Path parts;

	@BeforeAll
	static void makeFolders() throws Exception
	{
		// A separate subfolder, so the aggregate test sees only the two part files and not
		// people.parquet.
		parts = Files.createDirectories(folder.resolve("parts"));
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement s = duck.createStatement())
		{
			// range(1, 4) stops before 4, so people holds ids 1 to 3 with names n1, n2 and n3.
			s.execute("COPY (SELECT i::INTEGER AS id, 'n' || i AS name FROM range(1, 4) t(i)) TO '" + folder.resolve("people.parquet") + "' (FORMAT PARQUET)");
			s.execute("COPY (SELECT i::INTEGER AS id, 'a' || i AS name FROM range(1, 4) t(i)) TO '" + parts.resolve("p1.parquet") + "' (FORMAT PARQUET)");
			// p2 adds ids 4 and 5, so no id appears in both part files and the five rows sort
			// cleanly.
			s.execute("COPY (SELECT i::INTEGER AS id, 'b' || i AS name FROM range(4, 6) t(i)) TO '" + parts.resolve("p2.parquet") + "' (FORMAT PARQUET)");
		}
	}

	/**
	 * Builds one string per row, with column values joined by '|'; a SQL NULL from getString is
	 * appended as the text null.
	 */
	static List<String> rows(Statement s, String sql) throws SQLException
	{
		List<String> rows = new ArrayList<String>();
		try (ResultSet rs = s.executeQuery(sql))
		{
			while (rs.next())
			{
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(i > 1 ? "|" : "").append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	@Test
	void tempTableRowsAreBoundThroughResultBindingStatement() throws Exception
	{
		try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder); Statement s = c.createStatement())
		{
			// VALUES rows, a computed value and NULL; the table is made by its first INSERT
			assertEquals(1, s.executeUpdate("INSERT INTO #t (id, name) VALUES (10, 'x')"));
			// Two VALUES rows in one statement return a count of 2; 'a' || 'b' is computed to ab
			// before it is stored.
			assertEquals(2, s.executeUpdate("INSERT INTO #t VALUES (-11, NULL), (12, 'a' || 'b')"));
			// prepareCall with positional ? markers, bound here by setInt and setString, inserts
			// into the same temporary table.
			try (PreparedStatement p = c.prepareCall("INSERT INTO #t (id, name) VALUES (?, ?)"))
			{
				p.setInt(1, 13);
				p.setString(2, "p");
				assertEquals(1, p.executeUpdate());
			}
			// ORDER BY id puts -11 first, and its NULL name reads back as null.
			assertEquals(List.of("-11|null", "10|x", "12|ab", "13|p"), rows(s, "SELECT id, name FROM #t ORDER BY id"));

			// INSERT ... SELECT copies a Parquet table's rows into a new temporary table
			s.executeUpdate("INSERT INTO people#TEMP (id, name) SELECT id, name FROM people WHERE id > 1");
			assertEquals(List.of("2|n2", "3|n3"), rows(s, "SELECT id, name FROM people#TEMP ORDER BY id"));
			// Two target columns but only one selected column is refused, with a message that
			// mentions the column count.
			SQLException mismatch = assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO people#TEMP (id, name) SELECT id FROM people"));
			assertTrue(mismatch.getMessage().contains("column count"), mismatch.getMessage());

			// CREATE and DROP of a temporary table; a dropped one is gone, dropping it again fails
			s.execute("CREATE TABLE #made (code INTEGER, label VARCHAR(10))");
			assertEquals(List.of(), rows(s, "SELECT code, label FROM #made"));
			s.execute("DROP TABLE #made");
			assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM #made"));
			assertThrows(SQLException.class, () -> s.execute("DROP TABLE #made"));
			// IF EXISTS lets this third drop pass without error, although the table is already
			// gone.
			s.execute("DROP TABLE IF EXISTS #made");
		}
	}

	@Test
	void aggregateFilesReadsTheFolderAsOneTable() throws Exception
	{
		// AggregateFiles with TableName exposes the folder's files under the one name Parts.
		try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + parts + ";AggregateFiles=true;TableName=Parts"); Statement s = c.createStatement())
		{
			assertEquals(List.of("1|a1", "2|a2", "3|a3", "4|b4", "5|b5"), rows(s, "SELECT id, name FROM Parts ORDER BY id"));
			// COUNT(*) spans both files: 3 rows plus 2 rows gives 5.
			assertEquals(List.of("5"), rows(s, "SELECT COUNT(*) FROM Parts"));
		}
	}
}
