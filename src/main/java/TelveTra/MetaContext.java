package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * What a metadata listing is asked for: the connection it lists for, and the names it covers as
 * column specs, one per name: for a schema listing, the connection's schema (its Schema property,
 * else Parquet).
 */
class MetaContext
{
	public final List<ColumnSpec> columns = new ArrayList<ColumnSpec>();

	private final ConnectionHolder connection;

	MetaContext(ConnectionHolder connection)
	{
		this.connection = connection;
		// columns starts with one entry, the connection's schema. The connection must not be null.
		ColumnSpec schema = new ColumnSpec();
		schema.name = connection.getSchema();
		columns.add(schema);
	}

	public ConnectionHolder getConnection()
	{
		return connection;
	}
}
