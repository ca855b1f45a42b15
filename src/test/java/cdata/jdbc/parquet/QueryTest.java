/*
 * End-to-end tests run SQL through the Parquet JDBC driver against a temporary folder. Before each
 * test, an in-memory DuckDB connection writes people.parquet with five rows, one of which has a
 * NULL score, and some tests write more files into the same folder. connect opens the driver with
 * the folder as its URI, so each file is read as a table named after it. rows flattens a result
 * into pipe-joined strings, so whole results can be compared as lists. Connection options such as
 * FlattenArrays and FlattenObjects are passed in the URL after a semicolon.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SQL through the driver over a folder of Parquet files that DuckDB writes. */
class QueryTest {

    /**
     * JUnit makes a fresh folder for each test, so a DROP or an extra file in one test does not
     * reach another.
     */
    @TempDir
    Path folder;

    @BeforeEach
    void writeFiles() throws Exception {
        // The data has ids 1 to 5: grp a for ids 1, 3 and 5, grp b for ids 2 and 4, and no score
        // for id 4.
        try (Connection duck = DriverManager.getConnection("jdbc:duckdb:");
             Statement s = duck.createStatement()) {
            // COPY ... TO with FORMAT PARQUET has DuckDB write the query result straight to the
            // file.
            s.execute("COPY (SELECT * FROM (VALUES (1, 'ann', 30.5, 'a'), (2, 'bob', 12.0, 'b'), (3, 'cy', 7.25, 'a'), (4, 'dee', NULL, 'b'), (5, 'eve', 99.0, 'a'))"
                + " t(id, name, score, grp)) TO '" + folder.resolve("people.parquet") + "' (FORMAT PARQUET)");
        }
    }

    private Connection connect() throws SQLException {
        // Opens a new driver connection on each call; callers close it with try-with-resources.
        return DriverManager.getConnection("jdbc:parquet:URI=" + folder);
    }

    /**
     * Reads every remaining row and joins its columns with |; a SQL NULL read through getString
     * appends as the text null, because StringBuilder.append of a null String writes "null".
     */
    private static List<String> rows(ResultSet rs) throws SQLException {
        List<String> rows = new ArrayList<>();
        // The column count is read once from the metadata, and columns are indexed from 1.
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

    @Test
    void selectWithWhereOrderByAndLimit() throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT name, id FROM people WHERE id > 1 ORDER BY name DESC LIMIT 2")) {
            assertEquals("name", rs.getMetaData().getColumnLabel(1));
            // Of ids 2 to 5 sorted by name descending, the first two are ids 5 and 4.
            assertEquals(List.of("eve|5", "dee|4"), rows(rs));
        }
        try (Connection c = connect(); Statement s = c.createStatement()) {
            try (ResultSet rs = s.executeQuery("SELECT id FROM people ORDER BY id LIMIT 2 OFFSET 1")) {
                assertEquals(List.of("2", "3"), rows(rs));
            }
            // No id is above 9, so the result is empty.
            try (ResultSet rs = s.executeQuery("SELECT id FROM people WHERE id > 9")) {
                assertFalse(rs.isBeforeFirst(), "an empty result is not before a first row");
            }
        }
    }

    @Test
    void computedColumnsFunctionsGroupsAndNestedSelects() throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            // Only id 4 has no score: 4 * 10 = 40, and ASCII gives the code of the first letter of
            // the name, 100 for d.
            try (ResultSet rs = s.executeQuery("SELECT id * 10 AS tens, ASCII(name) FROM people WHERE score IS NULL")) {
                assertEquals(List.of("40|100"), rows(rs));
            }
            // Group a has three rows and group b has two, so both pass COUNT(*) > 1.
            try (ResultSet rs = s.executeQuery("SELECT grp, COUNT(*) AS n FROM people GROUP BY grp HAVING COUNT(*) > 1 ORDER BY grp")) {
                assertEquals(List.of("a|3", "b|2"), rows(rs));
            }
            // The scores above 10 are 30.5, 12.0 and 99.0 (ids 1, 2 and 5). Ordering by score
            // gives ids 2, 1 and 5, and the outer query orders by a column it does not select.
            try (ResultSet rs = s.executeQuery("SELECT x.name FROM (SELECT name, score FROM people WHERE score > 10) x ORDER BY x.score")) {
                assertEquals(List.of("bob", "ann", "eve"), rows(rs));
            }
        }
    }

    @Test
    void starOverANestedSelectKeepsItsAliases() throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT * FROM (SELECT name AS nm FROM people WHERE score < 20) t")) {
            assertEquals("nm", rs.getMetaData().getColumnLabel(1));
            assertEquals(List.of("bob", "cy"), rows(rs));
        }
    }

    @Test
    void aliasesInHavingAndOrderByAndDistinctOverEveryColumn() throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            // HAVING refers to the alias n, and only group a, with 3 rows, is above 2.
            try (ResultSet rs = s.executeQuery("SELECT grp, COUNT(*) AS n FROM people GROUP BY grp HAVING n > 2")) {
                assertEquals(List.of("a|3"), rows(rs));
            }
            // ORDER BY may use the alias inside an expression: n + 1 gives 3 for b and 4 for a.
            try (ResultSet rs = s.executeQuery("SELECT grp, COUNT(*) AS n FROM people GROUP BY grp ORDER BY n + 1")) {
                assertEquals(List.of("b|2", "a|3"), rows(rs));
            }
            // DISTINCT over every column of the table still returns the row, with the NULL score
            // read back as null.
            try (ResultSet rs = s.executeQuery("SELECT DISTINCT name, id, score, grp FROM people WHERE id = 4")) {
                assertEquals(List.of("dee|4|null|b"), rows(rs));
            }
        }
    }

    @Test
    void subqueriesInWhere() throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            // The scores above 20 belong to ids 1 and 5.
            try (ResultSet rs = s.executeQuery("SELECT p.name FROM people p WHERE p.id IN (SELECT id FROM people WHERE score > 20) ORDER BY p.name")) {
                assertEquals(List.of("ann", "eve"), rows(rs));
            }
            // Group a is ids 1, 3 and 5, which leaves ids 2 and 4.
            try (ResultSet rs = s.executeQuery("SELECT name FROM people WHERE id NOT IN (SELECT id FROM people WHERE grp = 'a')")) {
                assertEquals(List.of("bob", "dee"), rows(rs));
            }
            try (ResultSet rs = s.executeQuery("SELECT name FROM people WHERE score = (SELECT MAX(score) FROM people)")) {
                assertEquals(List.of("eve"), rows(rs));
            }
            // This is a correlated subquery: a row passes if its group holds a higher score. In
            // group a, 30.5 and 7.25 are below 99.0. In group b, 12.0 has no higher score, and the
            // NULL score never compares true, so two rows remain.
            try (ResultSet rs = s.executeQuery("SELECT p.name FROM people p WHERE EXISTS (SELECT 1 FROM people q WHERE q.grp = p.grp AND q.score > p.score)")) {
                assertEquals(List.of("ann", "cy"), rows(rs));
            }
            // The scalar subquery takes part in arithmetic: 99.0 / 2 = 49.5, which only 99.0
            // exceeds.
            try (ResultSet rs = s.executeQuery("SELECT name FROM people WHERE score > (SELECT MAX(score) FROM people) / 2")) {
                assertEquals(List.of("eve"), rows(rs));
            }
            // a query without a table runs its subqueries through the query handler too
            try (ResultSet rs = s.executeQuery("SELECT (SELECT MAX(score) FROM people) AS best WHERE EXISTS (SELECT id FROM people WHERE grp = 'b')")) {
                // Only the row count is checked; with no FROM, the query gives one row.
                assertEquals(1, rows(rs).size());
            }
        }
    }

    @Test
    void modulo() throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            // 7 mod 3 is 1, and for ids 4 and 5, MOD 2 gives 0 and 1.
            try (ResultSet rs = s.executeQuery("SELECT MOD(7, 3)")) {
                assertEquals(List.of("1"), rows(rs));
            }
            try (ResultSet rs = s.executeQuery("SELECT MOD(id, 2) FROM people WHERE id > 3")) {
                assertEquals(List.of("0", "1"), rows(rs));
            }
        }
    }

    @Test
    void dateLiteralsCompareWithTheirRange() throws Exception {
        try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement s = duck.createStatement()) {
            // Row i gets the date i days before today, for i from 0 to 3, so id is the age in
            // days.
            s.execute("COPY (SELECT i AS id, current_date - CAST(i AS INTEGER) AS d FROM range(0, 4) r(i)) TO '" + folder.resolve("days.parquet") + "' (FORMAT PARQUET)");
        }
        try (Connection c = connect(); Statement s = c.createStatement()) {
            // L_TODAY matches only today's date.
            try (ResultSet rs = s.executeQuery("SELECT id FROM days WHERE d = L_TODAY()")) {
                assertEquals(List.of("0"), rows(rs));
            }
            // With >=, L_LAST_N_DAYS(2) compares against the start of its range, two days back, so
            // ids 0 to 2 pass.
            try (ResultSet rs = s.executeQuery("SELECT id FROM days WHERE d >= L_LAST_N_DAYS(2) ORDER BY id")) {
                assertEquals(List.of("0", "1", "2"), rows(rs));
            }
            // With <, the bound is the start of yesterday, so yesterday itself (id 1) and today
            // are both excluded.
            try (ResultSet rs = s.executeQuery("SELECT id FROM days WHERE d < L_YESTERDAY() ORDER BY id")) {
                assertEquals(List.of("2", "3"), rows(rs));
            }
        }
    }

    @Test
    void preparedStatementBindsParametersByPosition() throws Exception {
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement("SELECT name FROM people WHERE id = ? OR name = ? ORDER BY id")) {
            // Parameters bind by position, 1 to the id and 2 to the name, which matches ids 2 and
            // 5.
            ps.setInt(1, 2);
            ps.setString(2, "eve");
            try (ResultSet rs = ps.executeQuery()) {
                assertEquals(List.of("bob", "eve"), rows(rs));
            }
        }
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement("SELECT id FROM people ORDER BY id LIMIT 2 OFFSET ?")) {
            // A parameter may stand for the OFFSET: skipping 3 of ids 1 to 5 leaves ids 4 and 5.
            ps.setInt(1, 3);
            try (ResultSet rs = ps.executeQuery()) {
                assertEquals(List.of("4", "5"), rows(rs));
            }
        }
    }

    @Test
    void dropTableDeletesItsFile() throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            // Dropping a table removes its Parquet file from the folder, and after that the table
            // can no longer be queried.
            s.executeUpdate("DROP TABLE people");
            assertFalse(Files.exists(folder.resolve("people.parquet")));
            assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM people"));
        }
    }

    @Test
    void missingTableOrColumnFailsWithTheEnginesError() throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            // The error for a missing table names it; the check ignores case.
            SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM nosuch"));
            assertTrue(e.getMessage().toLowerCase().contains("nosuch"), e.getMessage());
            e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT 1 AS one, nosuch"));
            // An unknown column in a query without FROM fails with the driver's own message.
            assertTrue(e.getMessage().contains("Unable to find the 'nosuch' column"), e.getMessage());
            // A file with a .parquet name but text content is still taken as a table, and it fails
            // when read.
            Files.writeString(folder.resolve("bad.parquet"), "not a parquet file");
            e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM bad"));
            assertTrue(e.getMessage().contains("malformed"), e.getMessage());
        }
    }

    @Test
    void nestedColumnsInTheDocumentModel() throws Exception {
        try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement s = duck.createStatement()) {
            // This writes two rows, for i = 1 and 2: addr is a struct, tags is the slice [1:i] of
            // [1, 2, 3], and lines is a two-item list of structs.
            s.execute("COPY (SELECT i AS id, {'city': 'c' || i, 'zip': 1000 + i} AS addr, [1, 2, 3][1:i] AS tags,"
                + " [{'sku': 'a' || i}, {'sku': 'b' || i}] AS lines FROM range(1, 3) t(i)) TO '" + folder.resolve("nested.parquet") + "' (FORMAT PARQUET)");
        }
        // objects flattened to their leaves, a list of values as JSON (and its first items with FlattenArrays),
        // a list of objects a row per item
        try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder + ";FlattenArrays=1"); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT * FROM nested")) {
            // The labels show struct fields as parent.field, the list as JSON under its own name
            // plus tags.0 for its first item, and the list of structs as an item number column
            // lines:_id next to its field.
            List<String> labels = new ArrayList<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                labels.add(rs.getMetaData().getColumnLabel(i));
            }
            assertEquals(List.of("id", "addr.city", "addr.zip", "tags", "tags.0", "lines:_id", "lines.sku"), labels);
            // Each source row yields two rows, one per lines item, with the other columns
            // repeated; a list of numbers comes out as a JSON array of strings.
            assertEquals(List.of("1|c1|1001|[\"1\"]|1|1|a1", "1|c1|1001|[\"1\"]|1|2|b1",
                "2|c2|1002|[\"1\",\"2\"]|1|1|a2", "2|c2|1002|[\"1\",\"2\"]|1|2|b2"), rows(rs));
        }
        // FlattenObjects=false keeps an object as one JSON column
        try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder + ";FlattenObjects=false"); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT addr FROM nested WHERE id = 2")) {
            // The object comes back as JSON with the number as a string, and the row for id 2
            // appears twice, matching the two items of lines.
            assertEquals(List.of("{\"city\":\"c2\",\"zip\":\"1002\"}", "{\"city\":\"c2\",\"zip\":\"1002\"}"), rows(rs));
        }
        // lists of lists (their items named "element") and empty lists
        try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement s = duck.createStatement()) {
            s.execute("COPY (SELECT [[1, 2], [3]] AS ll, []::INT[] AS e) TO '" + folder.resolve("lists.parquet") + "' (FORMAT PARQUET)");
        }
        try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT ll, e FROM lists")) {
            // Nested lists come back as nested JSON arrays, and the empty list as [].
            assertEquals(List.of("[[\"1\",\"2\"],[\"3\"]]|[]"), rows(rs));
        }
    }
}
