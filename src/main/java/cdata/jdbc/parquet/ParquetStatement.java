/*
 * Statement adding no behavior beyond fixing one base constructor argument.
 */
package cdata.jdbc.parquet;

import TelveTra.BaseConnection;
import TelveTra.BaseStatement;

import java.sql.SQLException;
import java.sql.Statement;

public class ParquetStatement extends BaseStatement implements Statement {

    public ParquetStatement(BaseConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        // The fixed 2 goes before the caller's type, concurrency and holdability, which pass
        // through unchanged.
        super(connection, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

}
