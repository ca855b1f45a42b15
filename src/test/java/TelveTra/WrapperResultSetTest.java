/*
 * Checks result sets that the driver computes itself rather than reads from files. The first test
 * runs SELECTs with no table through a connection and reads values, nulls, an empty result and a
 * failed type conversion. The second builds a TableResultSet by hand over three in-memory rows and
 * a parsed SELECT. It sets the metadata source, opens the wrapper and only then hands it to
 * BaseResultSet to scroll.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WrapperResultSetTest
{
	@TempDir
	static Path folder;

	/** A table-less SELECT: WrapperResultSet gives its columns over DUAL's row, computed locally. */
	@Test
	void tableLessSelectThroughWrapperResultSet() throws Exception
	{
		try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder); Statement s = c.createStatement())
		{
			// ASCII('A') gives 65, and NULL yields a column whose null is checked through wasNull.
			try (ResultSet rs = s.executeQuery("SELECT 1 + 2 AS three, ASCII('A') AS code, NULL AS nothing, 'x' AS lit"))
			{
				assertEquals("three", rs.getMetaData().getColumnLabel(1));
				assertTrue(rs.next());
				assertEquals(3, rs.getInt(1));
				assertEquals(65, rs.getInt("code"));
				assertNull(rs.getString(3));
				assertTrue(rs.wasNull());
				assertEquals("x", rs.getString(4));
				assertFalse(rs.wasNull());
				assertFalse(rs.next());
			}
			// The false WHERE drops the single computed row, so no row comes back.
			try (ResultSet rs = s.executeQuery("SELECT 'a' AS a WHERE 1 = 0"))
			{
				assertFalse(rs.next());
			}
			// a value that cannot take the type asked for is an error the program sees
			try (ResultSet rs = s.executeQuery("SELECT 'x' AS lit"))
			{
				assertTrue(rs.next());
				// The text 'x' cannot be read as an int, so getInt throws instead of returning 0.
				assertThrows(SQLException.class, () -> rs.getInt(1));
			}
		}
	}

	/** The wrapper moves back and forth over its session rows as the JDBC result set asks. */
	@Test
	void wrapperScrollsOverItsSession() throws Exception
	{
		ColumnInfo2[] columns = { new ColumnInfo2("n", Types.INTEGER, 11) };
		List<Object[]> rows = Arrays.asList(new Object[] { 1 }, new Object[] { 2 }, new Object[] { 3 });
		// Builds the source plan over the single INTEGER column n and the rows 1, 2 and 3.
		PlanNode source = new PlanBuilder(null, null).withColumns(columns, rows).build();
		// The parsed SELECT has no FROM; n comes from the source rows, so tens is 10, 20 and 30.
		RowFilter select = (RowFilter) Statement2.parse("SELECT n, n * 10 AS tens").getSelectQuery();
		TableResultSet wrapper = new TableResultSet(null, select, source);
		wrapper.setMetadataSource(new PlanMetadata(columns));
		wrapper.open();
		try (ResultSet rs = new BaseResultSet(wrapper, null))
		{
			// last lands on n = 3, giving tens = 30; previous then moves to n = 2.
			assertTrue(rs.last());
			assertEquals(30, rs.getInt("tens"));
			assertTrue(rs.previous());
			assertEquals(2, rs.getInt(1));
			assertTrue(rs.absolute(1));
			assertEquals(10, rs.getInt(2));
			// From the first row, previous moves before the first row and returns false.
			assertFalse(rs.previous());
			assertTrue(rs.isBeforeFirst());
			rs.afterLast();
			// afterLast followed by previous returns to the last row, n = 3.
			assertTrue(rs.previous());
			assertEquals(3, rs.getInt("n"));
		}
	}
}
