/*
 * Runs stored procedures with EXEC through a plain statement. Each call either returns a
 * ParquetSPResultSet row or throws an SQLException. ClearMetadataCache reports Success as true,
 * the licence procedures fail, and an unknown procedure's name appears in its error message.
 */
package cdata.jdbc.parquet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Stored procedures through a JDBC statement. */
class ProcedureTest {

    @Test
    void proceduresRunThroughTheProcedureResultSetAndLicencesAreRefused(@TempDir Path folder) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder); Statement s = c.createStatement()) {
            try (ResultSet rs = s.executeQuery("EXEC ClearMetadataCache @CacheType = 'Tables'")) {
                assertInstanceOf(ParquetSPResultSet.class, rs);
                assertTrue(rs.next());
                assertEquals("true", rs.getString("Success"));
            }
            // Without @FileLocation, the error names that missing parameter.
            SQLException missing = assertThrows(SQLException.class, () -> s.executeQuery("EXEC ActivateLicense @ProductKey = 'k'"));
            assertTrue(missing.getMessage().contains("FileLocation"), missing.getMessage());
            // With FileLocation given, activation still fails; only the exception type is checked.
            assertThrows(SQLException.class, () -> s.executeQuery("EXEC ActivateLicense @ProductKey = 'k', @FileLocation = '" + folder.resolve("l") + "'"));
            assertThrows(SQLException.class, () -> s.executeQuery("EXEC InstallTrialLicense"));
            // The unknown name is echoed in the message, so a caller can see which EXEC failed.
            SQLException unknown = assertThrows(SQLException.class, () -> s.executeQuery("EXEC NoSuchProcedure"));
            assertTrue(unknown.getMessage().contains("NoSuchProcedure"), unknown.getMessage());
        }
    }
}
