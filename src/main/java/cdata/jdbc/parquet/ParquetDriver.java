package cdata.jdbc.parquet;

import TelveTra.ConnectionHolder;
import TelveTra.ConnectionStringBuilder;
import TelveTra.PathResolver;
import TelveTra.ProcessingException;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver for folders of Parquet files. It takes URLs of the form
 * {@code jdbc:parquet:Name=Value;Name=Value}, merged with the Properties a program passes
 * (those win), over the defaults of every connection property.
 */
public class ParquetDriver implements Driver {

    public static final String URL_PREFIX = "jdbc:parquet:";

    static {
        try {
            DriverManager.registerDriver(new ParquetDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
    }

    /** The connection properties of a URL and Properties over the defaults, names in lower case. */
    static Hashtable properties(String url, Properties info) throws SQLException {
        StringBuilder text = new StringBuilder(url.substring(URL_PREFIX.length()));
        if (info != null) {
            for (String name : info.stringPropertyNames()) {
                String value = info.getProperty(name);
                text.append(';').append(name).append('=').append('"').append(value.replace("\"", "\"\"")).append('"');
            }
        }
        try {
            return PathResolver.parseProperties(ConnectionStringBuilder.buildConnectionString(text.toString()));
        } catch (Exception e) {
            throw new SQLException("Invalid connection string: " + e.getMessage(), "08001", e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        ConnectionHolder holder = new ConnectionHolder(properties(url, info));
        try {
            holder.connect();
        } catch (ProcessingException e) {
            throw new SQLException(e.getMessage(), "08001", e);
        }
        return new ParquetConnection(holder);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        Hashtable table = properties(acceptsURL(url) ? url : URL_PREFIX, info);
        List<String> names = new ArrayList<String>(table.keySet());
        if (!names.contains("uri")) {
            names.add("uri");
        }
        Collections.sort(names);
        DriverPropertyInfo[] result = new DriverPropertyInfo[names.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new DriverPropertyInfo(names.get(i), (String) table.get(names.get(i)));
            result[i].required = names.get(i).equals("uri");
        }
        return result;
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The driver logs to its Logfile, not through java.util.logging.");
    }

}
