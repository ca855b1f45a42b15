/*
 * Runs the one SQL statement given as the second argument over a connection opened from the JDBC
 * URL in the first. When the statement has no result set, it prints the update count. Otherwise it
 * prints a header line of column labels, then one tab-separated line per row.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Connects with a JDBC URL, runs one SQL statement and prints its rows, tab-separated.
 *
 *     java -cp target/parquet-jdbc-1.0-SNAPSHOT.jar examples/Query.java "jdbc:parquet:URI=/data" "SELECT * FROM sys_tables"
 */
public class Query {
    public static void main(String[] args) throws Exception {
        try (Connection connection = DriverManager.getConnection(args[0]);
             Statement statement = connection.createStatement()) {
            // execute returns false when the first result is an update count or there is no
            // result, so only a result set reaches the printing below.
            if (!statement.execute(args[1])) {
                System.out.println(statement.getUpdateCount() + " row(s) affected");
                return;
            }
            try (ResultSet rows = statement.getResultSet()) {
                ResultSetMetaData meta = rows.getMetaData();
                StringBuilder line = new StringBuilder();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    line.append(i > 1 ? "\t" : "").append(meta.getColumnLabel(i));
                }
                System.out.println(line);
                while (rows.next()) {
                    // One builder is reused across rows. It is cleared here so each printed line
                    // holds only the current row.
                    line.setLength(0);
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        // Columns are 1-based, and each value goes in as getString's text; an SQL
                        // NULL comes back as a null String, which StringBuilder appends as the
                        // word null.
                        line.append(i > 1 ? "\t" : "").append(rows.getString(i));
                    }
                    System.out.println(line);
                }
            }
        }
    }
}
