/*
 * Tests INSERT through the driver and reads the written files back both through the driver and
 * through DuckDB's read_parquet. Each test gets an empty folder. duckRows reads a named file from
 * it sorted by name, and rows joins the first two columns with '|'. The tests cover Overwrite mode
 * with column lists and a temporary source, INSERT ... SELECT from a Parquet file table, and the
 * default Create mode and Batch mode with their file names and errors. The last test checks that
 * an insert keeps the physical column types of a file DuckDB wrote.
 */
package cdata.jdbc.parquet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** INSERT through the driver: SYS_DATA.RSD's POST runs parquetadoCreateParquet (BulkInsertFunction). */
class InsertTest {

    /**
     * An instance field, so JUnit gives each test method a new empty folder and no files carry
     * over between tests.
     */
    @TempDir
    Path folder;

    /**
     * Reads only columns 1 and 2, so callers must select name and then age; a null value becomes
     * the text null.
     */
    private static List<String> rows(ResultSet rs) throws SQLException {
        List<String> rows = new ArrayList<>();
        while (rs.next()) {
            rows.add(rs.getString(1) + "|" + rs.getString(2));
        }
        return rows;
    }

    /**
     * Opens a fresh in-memory DuckDB connection on each call, so each call reads the file as it is
     * on disk at that moment.
     */
    private List<String> duckRows(String file) throws SQLException {
        try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement s = duck.createStatement();
             ResultSet rs = s.executeQuery("SELECT name, age FROM read_parquet('" + folder.resolve(file) + "') ORDER BY name")) {
            return rows(rs);
        }
    }

    @Test
    void insertedRowsAreReadBackByTheDriverAndByDuckDb() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder + ";InsertMode=Overwrite");
             Statement s = c.createStatement()) {
            s.execute("CREATE TABLE pets (name VARCHAR(20), age INT)");
            s.executeUpdate("INSERT INTO pets (name, age) VALUES ('rex', 3), ('tom', 5)");
            try (ResultSet rs = s.executeQuery("SELECT name, age FROM pets ORDER BY name")) {
                assertEquals(List.of("rex|3", "tom|5"), rows(rs));
            }
            // Overwrite replaces the file; values go to the columns they are named for, a column left out is written empty
            s.executeUpdate("INSERT INTO pets (age, name) VALUES (7, 'ada')");
            // Only ada is left: Overwrite replaced the rex and tom rows, and 7 went to age
            // although age was listed first.
            assertEquals(List.of("ada|7"), duckRows("pets.parquet"));
            s.executeUpdate("INSERT INTO pets (name) VALUES ('bo')");
            // age was not named, so DuckDB reads it as NULL and it prints as null.
            assertEquals(List.of("bo|null"), duckRows("pets.parquet"));
            // without a column list, the values fill the table's columns in order
            s.executeUpdate("INSERT INTO pets VALUES ('ed', 4)");
            assertEquals(List.of("ed|4"), duckRows("pets.parquet"));
            // a bulk insert takes its rows from a temporary table
            s.executeUpdate("INSERT INTO pets#TEMP (name, age) VALUES ('cy', 1)");
            s.executeUpdate("INSERT INTO pets#TEMP (name, age) VALUES ('di', 2)");
            // The count is the number of rows copied from pets#TEMP; the file then holds just cy
            // and di, and ed is gone.
            assertEquals(2, s.executeUpdate("INSERT INTO pets (name, age) SELECT name, age FROM pets#TEMP"));
            assertEquals(List.of("cy|1", "di|2"), duckRows("pets.parquet"));
        }
    }

    @Test
    void insertSelectReadsTheRowsOfAFileTable() throws Exception {
        try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement s = duck.createStatement()) {
            // range(5) gives ages 0 to 4 with names p0 to p4.
            s.execute("COPY (SELECT 'p' || i AS name, i AS age FROM range(5) t(i)) TO '" + folder.resolve("other.parquet") + "' (FORMAT PARQUET)");
        }
        try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder + ";InsertMode=Overwrite");
             Statement s = c.createStatement()) {
            s.execute("CREATE TABLE pets (name VARCHAR(20), age INT)");
            // age > 1 keeps 2, 3 and 4, so three rows are written.
            assertEquals(3, s.executeUpdate("INSERT INTO pets (name, age) SELECT name, age FROM other WHERE age > 1"));
        }
        // Read after the driver connection has closed.
        assertEquals(List.of("p2|2", "p3|3", "p4|4"), duckRows("pets.parquet"));
    }

    @Test
    void insertModesAndTheirErrors() throws Exception {
        // No InsertMode is set, so the default Create mode applies; only the error messages are
        // checked in this block.
        try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder + ";Compression=GZIP");
             Statement s = c.createStatement()) {
            s.execute("CREATE TABLE pets (name VARCHAR(20), age INT)");
            // Create (the default) refuses to write over a file of the table's name
            SQLException e = assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO pets (name, age) VALUES ('rex', 3)"));
            assertTrue(e.getMessage().contains("already contains parquet file with file name: 'pets'"), e.getMessage());
            e = assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO cats (name) VALUES ('tom')"));
            assertTrue(e.getMessage().contains("No table found with name: 'cats'"), e.getMessage());
            // Naming a column the table lacks fails, and the message quotes that column's name.
            e = assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO pets (name, color) VALUES ('tom', 'red')"));
            assertTrue(e.getMessage().contains("'color'"), e.getMessage());
        }
        try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder + ";InsertMode=Batch;EnableDictionary=false");
             Statement s = c.createStatement()) {
            // Batch writes a new file per statement: <timestamp>_pets_<n>.parquet, n counting in the session
            s.executeUpdate("INSERT INTO pets (name, age) VALUES ('rex', 3)");
            s.executeUpdate("INSERT INTO pets (name, age) VALUES ('tom', 5)");
        }
        // Matches 17 digits, then _pets_, then a single-digit counter, so only counters 0 to 9 can
        // match.
        String[] batches = folder.toFile().list((dir, name) -> name.matches("\\d{17}_pets_\\d\\.parquet"));
        // substring(18) skips the 17-digit stamp and its '_', so the names compare as pets_1...
        // and pets_2... and sort by counter even when the stamps differ.
        Arrays.sort(batches, (a, b) -> a.substring(18).compareTo(b.substring(18)));
        // On failure the message lists the whole folder, to show what was actually written.
        assertEquals(2, batches.length, Arrays.toString(folder.toFile().list()));
        assertTrue(batches[0].endsWith("_pets_1.parquet") && batches[1].endsWith("_pets_2.parquet"), Arrays.toString(batches));
        assertEquals(List.of("rex|3"), duckRows(batches[0]));
        assertEquals(List.of("tom|5"), duckRows(batches[1]));
        // pets.parquet is still present and not empty alongside the batch files.
        assertTrue(new File(folder.toFile(), "pets.parquet").length() > 0);
    }

    @Test
    void insertKeepsTheColumnTypesOfAFileDuckDbWrote() throws Exception {
        String file = folder.resolve("nums.parquet").toString();
        try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement s = duck.createStatement()) {
            // DuckDB stores id as INT32, big as INT64 and f as FLOAT.
            s.execute("COPY (SELECT 1 AS id, 2::BIGINT AS big, 1.5::FLOAT AS f) TO '" + file + "' (FORMAT PARQUET)");
        }
        try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder + ";InsertMode=Overwrite");
             Statement s = c.createStatement()) {
            // 5000000000 is beyond the INT32 range, so this insert only holds because big is
            // written as INT64.
            assertEquals(1, s.executeUpdate("INSERT INTO nums (id, big, f) VALUES (4, 5000000000, 2.5)"));
        }
        // parquet_schema lists one entry per column. WHERE type IS NOT NULL drops the entry that
        // has no physical type, and ordering by name gives big, f, id.
        try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement s = duck.createStatement();
             ResultSet rs = s.executeQuery("SELECT string_agg(type, ',' ORDER BY name), (SELECT big || '|' || f FROM read_parquet('"
                 + file + "')) FROM parquet_schema('" + file + "') WHERE type IS NOT NULL")) {
            assertTrue(rs.next());
            // After the Overwrite the file holds the single new row, and the column types are
            // still INT64, FLOAT, INT32 in name order.
            assertEquals("INT64,FLOAT,INT32|5000000000|2.5", rs.getString(1) + "|" + rs.getString(2));
        }
    }
}
