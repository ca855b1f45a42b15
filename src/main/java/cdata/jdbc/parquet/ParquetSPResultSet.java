/*
 * Result set adding nothing to its base, which receives the plan node and connection unchanged.
 */
package cdata.jdbc.parquet;

import TelveTra.PlanNode;
import TelveTra.BaseConnection;
import TelveTra.BaseResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ParquetSPResultSet extends BaseResultSet implements ResultSet {
	/**
	 * Package-private, so only code in this package can build one.
	 */
	ParquetSPResultSet(PlanNode plan, BaseConnection cfg) throws SQLException {
		super(plan, cfg);
	}

}
