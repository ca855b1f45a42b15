/*
 * Tests the OAuth stored procedures over a JDBC connection to a local OAuthServer started for each
 * test. connect points the authorization and token URLs at that server and adds client settings,
 * and extra name and value pairs can override them. A code must be registered with addCode before
 * GetOAuthAccessToken can exchange it, and the refresh token that comes back feeds
 * RefreshOAuthAccessToken. The tests also cover positional binding through prepareCall, reuse of a
 * refresh token, and errors for a wrong client and for missing URL settings.
 */
package cdata.jdbc.parquet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import TelveTra.OAuthServer;

/** The OAuth procedures through a JDBC connection, against the OAuth server stand-in. */
class OAuthTest {

    /**
     * more holds name and value pairs, so it must have an even length; they are set after the
     * defaults and replace any default of the same name.
     */
    private static Connection connect(Path folder, OAuthServer server, String... more) throws SQLException {
        Properties p = new Properties();
        p.setProperty("URI", folder.toString());
        p.setProperty("OAuthClientId", "client-1");
        p.setProperty("OAuthClientSecret", "s3cret");
        p.setProperty("CallbackURL", "http://localhost:33333/back");
        p.setProperty("OAuthAuthorizationURL", server.getAuthorizationUrl());
        p.setProperty("OAuthAccessTokenURL", server.getTokenUrl());
        p.setProperty("OAuthRefreshTokenURL", server.getTokenUrl());
        for (int i = 0; i < more.length; i += 2) {
            p.setProperty(more[i], more[i + 1]);
        }
        // The URL carries no settings; URI and every OAuth value come from the Properties.
        return DriverManager.getConnection("jdbc:parquet:", p);
    }

    @Test
    void authorizationUrlCodeExchangeAndRefresh(@TempDir Path folder) throws Exception {
        try (OAuthServer server = new OAuthServer("client-1", "s3cret");
                Connection c = connect(folder, server); Statement s = c.createStatement()) {
            try (ResultSet rs = s.executeQuery("EXEC GetOAuthAuthorizationURL @Scope = 'files.read offline', @State = 'st 1', @AccessType = 'OFFLINE'")) {
                assertInstanceOf(ParquetSPResultSet.class, rs);
                assertTrue(rs.next());
                // Values are form-encoded: spaces become + and the callback's ':' and '/' become
                // %3A and %2F. prompt=select_account is added although the call does not pass it.
                assertEquals(server.getAuthorizationUrl() + "?response_type=code&client_id=client-1&redirect_uri=http%3A%2F%2Flocalhost%3A33333%2Fback"
                        + "&scope=files.read+offline&state=st+1&prompt=select_account&access_type=OFFLINE", rs.getString("URL"));
            }
            server.addCode("code-42");
            // code-41 was never registered, only code-42, so the server's invalid_grant comes back
            // as an SQLException.
            SQLException refused = assertThrows(SQLException.class, () -> s.executeQuery("EXEC GetOAuthAccessToken @Verifier = 'code-41'"));
            assertTrue(refused.getMessage().contains("invalid_grant"), refused.getMessage());
            String access;
            String refresh;
            // Exchanging the registered code returns exactly one row of tokens.
            try (ResultSet rs = s.executeQuery("EXEC GetOAuthAccessToken @GrantType = 'CODE', @Verifier = 'code-42'")) {
                assertTrue(rs.next());
                access = rs.getString("OAuthAccessToken");
                refresh = rs.getString("OAuthRefreshToken");
                assertTrue(server.isIssued(access));
                assertEquals("3600", rs.getString("ExpiresIn"));
                assertEquals("Bearer", rs.getString("token_type"));
                assertFalse(rs.next());
            }
            try (ResultSet rs = s.executeQuery("EXEC RefreshOAuthAccessToken @OAuthRefreshToken = '" + refresh + "'")) {
                assertTrue(rs.next());
                assertTrue(server.isIssued(rs.getString("OAuthAccessToken")));
                // A refresh returns a new access token and also a new refresh token.
                assertNotEquals(access, rs.getString("OAuthAccessToken"));
                assertNotEquals(refresh, rs.getString("OAuthRefreshToken"));
            }
        }
    }

    @Test
    void prepareCallBindsParametersByPosition(@TempDir Path folder) throws Exception {
        try (OAuthServer server = new OAuthServer("client-1", "s3cret"); Connection c = connect(folder, server)) {
            server.addCode("code-9");
            String refresh;
            // @GrantType is left out here and the exchange still succeeds.
            try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("EXEC GetOAuthAccessToken @Verifier = 'code-9'")) {
                assertTrue(rs.next());
                refresh = rs.getString("OAuthRefreshToken");
            }
            // JDBC escape syntax; the single ? binds to the procedure's first parameter, which is
            // the refresh token.
            try (CallableStatement call = c.prepareCall("{call RefreshOAuthAccessToken(?)}")) {
                call.setString(1, refresh);
                try (ResultSet rs = call.executeQuery()) {
                    assertInstanceOf(ParquetSPResultSet.class, rs);
                    assertTrue(rs.next());
                    assertTrue(server.isIssued(rs.getString("OAuthAccessToken")));
                }
                call.setString(1, refresh);
                // Using the same refresh token a second time is refused as invalid_grant.
                SQLException used = assertThrows(SQLException.class, call::executeQuery);
                assertTrue(used.getMessage().contains("invalid_grant"), used.getMessage());
                call.clearParameters();
                call.setString(2, "x");
                // After clearParameters only position 2 is set and position 1 stays unbound;
                // execute fails with SQLState 07001, the standard code for a parameter count
                // mismatch.
                assertEquals("07001", assertThrows(SQLException.class, call::execute).getSQLState());
            }
        }
    }

    @Test
    void missingSettingsAndWrongClientAreRefused(@TempDir Path folder) throws Exception {
        try (OAuthServer server = new OAuthServer("client-1", "s3cret")) {
            server.addCode("code-7");
            // A wrong secret sent in Basic grant mode is rejected as invalid_client.
            try (Connection c = connect(folder, server, "OAuthClientSecret", "wrong", "OAuthPasswordGrantMode", "Basic"); Statement s = c.createStatement()) {
                SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("EXEC GetOAuthAccessToken @Verifier = 'code-7'"));
                assertTrue(e.getMessage().contains("invalid_client"), e.getMessage());
                // With no @Verifier, the error message names the missing parameter.
                e = assertThrows(SQLException.class, () -> s.executeQuery("EXEC GetOAuthAccessToken"));
                assertTrue(e.getMessage().contains("Verifier"), e.getMessage());
                e = assertThrows(SQLException.class, () -> s.executeQuery("EXEC RefreshOAuthAccessToken"));
                assertTrue(e.getMessage().contains("OAuthRefreshToken"), e.getMessage());
            }
            // Empty URLs replace the server's URLs, and each procedure's error names the setting
            // it lacks.
            try (Connection c = connect(folder, server, "OAuthAccessTokenURL", "", "OAuthAuthorizationURL", ""); Statement s = c.createStatement()) {
                SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("EXEC GetOAuthAccessToken @Verifier = 'code-7'"));
                assertTrue(e.getMessage().contains("OAuthAccessTokenURL"), e.getMessage());
                e = assertThrows(SQLException.class, () -> s.executeQuery("EXEC GetOAuthAuthorizationURL"));
                assertTrue(e.getMessage().contains("OAuthAuthorizationURL"), e.getMessage());
            }
            // With the right secret, Basic mode succeeds, and code-7 can still be exchanged after
            // the earlier failed tries.
            try (Connection c = connect(folder, server, "OAuthPasswordGrantMode", "Basic"); Statement s = c.createStatement();
                    ResultSet rs = s.executeQuery("EXEC GetOAuthAccessToken @Verifier = 'code-7'")) {
                assertTrue(rs.next());
                assertTrue(server.isIssued(rs.getString("OAuthAccessToken")));
            }
        }
    }
}
