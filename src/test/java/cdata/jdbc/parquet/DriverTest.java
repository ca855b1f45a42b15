/*
 * Checks that DriverManager hands jdbc:parquet URLs to this driver, and that URL settings,
 * Properties and defaults all reach the connection's property holder. It also checks that other
 * prefixes and a missing folder are refused, and that the URL check ignores case.
 */
package cdata.jdbc.parquet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import TelveTra.BaseConnection;

class DriverTest {

    @Test
    void driverManagerConnectsToAFolderAndRefusesOtherUrls(@TempDir Path folder) throws Exception {
        Properties info = new Properties();
        info.setProperty("PageSize", "10");
        // Settings after ';' in the URL are combined with the Properties object, and PageSize
        // comes from the Properties alone.
        try (Connection connection = DriverManager.getConnection("jdbc:parquet:URI=" + folder + ";InsertMode=Batch", info)) {
            assertInstanceOf(ParquetConnection.class, connection);
            BaseConnection base = (BaseConnection) connection;
            assertEquals(folder.toString(), base.getHolder().getProperty("URI"));
            // The lower-case name insertmode still finds the InsertMode value from the URL, so
            // name lookup ignores case.
            assertEquals("Batch", base.getHolder().getProperty("insertmode"));
            assertEquals("10", base.getHolder().getProperty("PageSize"));
            // A default that neither the URL nor the properties set.
            assertEquals("_", base.getHolder().getProperty("PathSeparator"));
            try (Statement statement = connection.createStatement()) {
                assertInstanceOf(ParquetStatement.class, statement);
            }
        }
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:other:URI=" + folder));
        // A URI that names a folder that does not exist fails at connect time, with a message
        // saying so.
        SQLException missing = assertThrows(SQLException.class,
            () -> DriverManager.getConnection("jdbc:parquet:URI=" + folder.resolve("missing")));
        assertTrue(missing.getMessage().contains("does not exist"), missing.getMessage());
        assertFalse(new ParquetDriver().acceptsURL("jdbc:derby:memory:x"));
        // Upper-case JDBC:Parquet is accepted, so the prefix check ignores case.
        assertTrue(new ParquetDriver().acceptsURL("JDBC:Parquet:URI=x"));
    }
}
