package cdata.jdbc.parquet;

import TelveTra.BaseConnection;
import TelveTra.BaseResultSet;
import TelveTra.ConnectionHolder;
import TelveTra.PlanNode;
import TelveTra.QueryRunner;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * A connection to a folder of Parquet files: makes this driver's statements over the engine's
 * connection, and is the only maker of its procedure result sets.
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

    /** A procedure's rows show through this driver's procedure result set. */
    @Override
    protected BaseResultSet newResultSet(PlanNode plan, String sql) throws SQLException {
        return QueryRunner.isProcedureCall(sql) ? new ParquetSPResultSet(plan, this) : super.newResultSet(plan, sql);
    }

}
