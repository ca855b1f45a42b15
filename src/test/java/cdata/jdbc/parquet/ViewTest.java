/*
 * Tests, through the driver, queries with no table, user defined views read from a JSON file, the
 * LastResultInfo#TEMP table filled by an INSERT, and '#' temporary tables that end with their
 * connection. rows turns any result into pipe-joined strings, with null for SQL NULL. query runs
 * SQL and closes its result set. Each test method gets a new folder, so files and views from one
 * test never reach another.
 */
package cdata.jdbc.parquet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** User defined views, #TEMP tables and queries without a table, through the driver. */
class ViewTest {

    @TempDir
    Path folder;

    private static List<String> rows(ResultSet rs) throws SQLException {
        List<String> rows = new ArrayList<>();
        // The column count is read once, before the loop, and used for every row.
        int n = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            for (int i = 1; i <= n; i++) {
                row.append(i > 1 ? "|" : "").append(rs.getString(i));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private List<String> query(Statement s, String sql) throws SQLException {
        try (ResultSet rs = s.executeQuery(sql)) {
            return rows(rs);
        }
    }

    @Test
    void queriesWithoutATable() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder); Statement s = c.createStatement()) {
            try (ResultSet rs = s.executeQuery("SELECT 1 + 2 AS three, 'x' AS x")) {
                assertEquals("three", rs.getMetaData().getColumnLabel(1));
                assertEquals(List.of("3|x"), rows(rs));
            }
            assertEquals(List.of("a"), query(s, "SELECT 'a' AS v FROM DUAL"));
            // WHERE 1 = 0 leaves no row, so the list is empty.
            assertEquals(List.of(), query(s, "SELECT 1 AS one WHERE 1 = 0"));
            // aggregates over the one row of a select without a table, or of DUAL
            assertEquals(List.of("1"), query(s, "SELECT COUNT(*) FROM DUAL"));
        }
    }

    @Test
    void userDefinedViewsAreReadAsTables() throws Exception {
        try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement s = duck.createStatement()) {
            // ann scores 30.5 and bob 12.0, so only ann passes score > 20 in the view Rich.
            s.execute("COPY (SELECT * FROM (VALUES (1, 'ann', 30.5), (2, 'bob', 12.0)) t(id, name, score)) TO '"
                + folder.resolve("people.parquet") + "' (FORMAT PARQUET)");
        }
        Path views = folder.resolve("views.json");
        // Nested reads another view, which the driver refuses; Hidden is later kept out by the
        // Views setting.
        Files.writeString(views, "{\"Pairs\": {\"query\": \"SELECT 1 AS a, 'x' AS b UNION ALL SELECT 2, 'y'\"},"
            + " \"Nested\": {\"query\": \"SELECT a FROM Pairs\"}, \"Hidden\": {\"query\": \"SELECT 3 AS c\"},"
            + " \"Rich\": {\"query\": \"SELECT name FROM people WHERE score > 20\"}}");
        String url = "jdbc:parquet:URI=" + folder + ";UserDefinedViews=" + views;
        try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
            // The view and its table are read in one statement: each read gets all its rows.
            assertEquals(List.of("ann|1"), query(s, "SELECT r.name, p.id FROM Rich r JOIN people p ON p.name = r.name"));
            assertEquals(List.of("y"), query(s, "SELECT p.b FROM Pairs p WHERE p.a > 1"));
            // Pairs.* expands to a and b, and DESC puts a = 2 first.
            assertEquals(List.of("2|y", "1|x"), query(s, "SELECT Pairs.* FROM Pairs ORDER BY a DESC"));
            assertEquals(List.of("3"), query(s, "SELECT c FROM Hidden"));
            SQLException nested = assertThrows(SQLException.class, () -> query(s, "SELECT * FROM Nested"));
            assertTrue(nested.getMessage().contains("other user defined views"), nested.getMessage());
        }
        // Views lists the views the connection shows; the others are not found.
        try (Connection c = DriverManager.getConnection(url + ";Views=Pairs"); Statement s = c.createStatement()) {
            // Pairs is listed, so it still reads both rows; Hidden is not listed, so reading it
            // fails.
            assertEquals(List.of("1", "2"), query(s, "SELECT a FROM Pairs ORDER BY a"));
            assertThrows(SQLException.class, () -> query(s, "SELECT c FROM Hidden"));
        }
        // The JSON is cut short, so a new connection reports Invalid JSON when a view is queried.
        Files.writeString(views, "{\"Broken\": {\"query\": ");
        try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
            SQLException broken = assertThrows(SQLException.class, () -> query(s, "SELECT * FROM Broken"));
            assertTrue(broken.getMessage().contains("Invalid JSON"), broken.getMessage());
        }
    }

    @Test
    void lastResultInfoHoldsTheRowsOfTheLastInsert() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder + ";InsertMode=Overwrite"); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE pets (name VARCHAR(20), age INT)");
            assertEquals(2, s.executeUpdate("INSERT INTO pets (name, age) VALUES ('rex', 3), ('tom', 5)"));
            // LastResultInfo#TEMP now holds the two rows that the INSERT just wrote.
            assertEquals(List.of("rex|3", "tom|5"), query(s, "SELECT name, age FROM LastResultInfo#TEMP"));
        }
    }

    @Test
    void tempTablesLiveWithTheConnection() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder); Statement s = c.createStatement()) {
            // The first INSERT creates #t with columns a and b.
            assertEquals(2, s.executeUpdate("INSERT INTO #t (a, b) VALUES (1, 'x'), (2, 'y')"));
            assertEquals(1, s.executeUpdate("INSERT INTO #t (a, b) VALUES (3, NULL)"));
            assertEquals(List.of("3|null", "2|y"), query(s, "SELECT a, b FROM #t WHERE a > 1 ORDER BY a DESC"));
            // #u takes its column from the alias ten, one row per #t row: 1, 2 and 3 times 10.
            assertEquals(3, s.executeUpdate("INSERT INTO #u SELECT a * 10 AS ten FROM #t"));
            assertEquals(List.of("10", "20", "30"), query(s, "SELECT ten FROM #u ORDER BY ten"));
            SQLException wide = assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO #t VALUES (1, 2, 3)"));
            // Three values against the two columns of #t fail, and the message states both counts.
            assertTrue(wide.getMessage().contains("3 values for 2 columns"), wide.getMessage());
            s.executeUpdate("DROP TABLE #t");
            assertThrows(SQLException.class, () -> query(s, "SELECT * FROM #t"));
        }
        try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder); Statement s = c.createStatement()) {
            // A new connection cannot see #u, which belonged to the closed connection.
            assertThrows(SQLException.class, () -> query(s, "SELECT * FROM #u"));
            // execute returns false because DROP gives an update count rather than a result set,
            // and IF EXISTS keeps the missing table from raising an error.
            assertFalse(s.execute("DROP TABLE IF EXISTS #u"));
        }
    }
}
