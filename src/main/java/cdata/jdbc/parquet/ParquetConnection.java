package cdata.jdbc.parquet;

import TelveTra.BaseConnection;
import TelveTra.ConnectionHolder;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * A connection to a folder of Parquet files: makes this driver's statements over the engine's
 * connection.
 */
public class ParquetConnection extends BaseConnection {

    ParquetConnection(ConnectionHolder holder) {
        super(holder);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkOpen();
        return new ParquetStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

}
