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

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SQL through the driver over a folder of Parquet files that DuckDB writes. */
class QueryTest {

    @TempDir
    Path folder;

    @BeforeEach
    void writeFiles() throws Exception {
        try (Connection duck = DriverManager.getConnection("jdbc:duckdb:");
             Statement s = duck.createStatement()) {
            s.execute("COPY (SELECT * FROM (VALUES (1, 'ann', 30.5, 'a'), (2, 'bob', 12.0, 'b'), (3, 'cy', 7.25, 'a'), (4, 'dee', NULL, 'b'), (5, 'eve', 99.0, 'a'))"
                + " t(id, name, score, grp)) TO '" + folder.resolve("people.parquet") + "' (FORMAT PARQUET)");
        }
    }

    private Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:parquet:URI=" + folder);
    }

    private static List<String> rows(ResultSet rs) throws SQLException {
        List<String> rows = new ArrayList<>();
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
            assertEquals(List.of("eve|5", "dee|4"), rows(rs));
        }
    }

    @Test
    void computedColumnsFunctionsGroupsAndNestedSelects() throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            try (ResultSet rs = s.executeQuery("SELECT id * 10 AS tens, ASCII(name) FROM people WHERE score IS NULL")) {
                assertEquals(List.of("40|100"), rows(rs));
            }
            try (ResultSet rs = s.executeQuery("SELECT grp, COUNT(*) AS n FROM people GROUP BY grp HAVING COUNT(*) > 1 ORDER BY grp")) {
                assertEquals(List.of("a|3", "b|2"), rows(rs));
            }
            try (ResultSet rs = s.executeQuery("SELECT x.name FROM (SELECT name, score FROM people WHERE score > 10) x ORDER BY x.score")) {
                assertEquals(List.of("bob", "ann", "eve"), rows(rs));
            }
        }
    }

    @Test
    void dropTableDeletesItsFile() throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            s.executeUpdate("DROP TABLE people");
            assertFalse(Files.exists(folder.resolve("people.parquet")));
            assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM people"));
        }
    }

    @Test
    void missingTableFailsWithTheEnginesError() throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM nosuch"));
            assertTrue(e.getMessage().toLowerCase().contains("nosuch"), e.getMessage());
        }
    }

    @Test
    void nestedColumnsInTheDocumentModel() throws Exception {
        try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement s = duck.createStatement()) {
            s.execute("COPY (SELECT i AS id, {'city': 'c' || i, 'zip': 1000 + i} AS addr, [1, 2, 3][1:i] AS tags,"
                + " [{'sku': 'a' || i}, {'sku': 'b' || i}] AS lines FROM range(1, 3) t(i)) TO '" + folder.resolve("nested.parquet") + "' (FORMAT PARQUET)");
        }
        // objects flattened to their leaves, a list of values as JSON (and its first items with FlattenArrays),
        // a list of objects a row per item
        try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder + ";FlattenArrays=1"); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT * FROM nested")) {
            List<String> labels = new ArrayList<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                labels.add(rs.getMetaData().getColumnLabel(i));
            }
            assertEquals(List.of("id", "addr.city", "addr.zip", "tags", "tags.0", "lines:_id", "lines.sku"), labels);
            assertEquals(List.of("1|c1|1001|[\"1\"]|1|1|a1", "1|c1|1001|[\"1\"]|1|2|b1",
                "2|c2|1002|[\"1\",\"2\"]|1|1|a2", "2|c2|1002|[\"1\",\"2\"]|1|2|b2"), rows(rs));
        }
        // FlattenObjects=false keeps an object as one JSON column
        try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder + ";FlattenObjects=false"); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT addr FROM nested WHERE id = 2")) {
            assertEquals(List.of("{\"city\":\"c2\",\"zip\":\"1002\"}", "{\"city\":\"c2\",\"zip\":\"1002\"}"), rows(rs));
        }
    }
}
