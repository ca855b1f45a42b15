package TelveTra;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;

/**
 * A database a change command runs on through its JDBC connection: what it allows (capability
 * bits, 16 for DELETE), its options, its tables' columns, and statements run with their values as
 * parameters.
 */
public class ChangeProvider
{
	private final Connection connection;

	private final int capabilities;

	private final Properties options;

	public ChangeProvider(Connection connection, int capabilities, Properties options)
	{
		this.connection = connection;
		this.capabilities = capabilities;
		// Null options are taken as empty, so every option reads as not set.
		this.options = options == null ? new Properties() : options;
	}

	public boolean supports(int capability)
	{
		// Every bit asked for must be set. With capabilities 24, 16 and 8 are supported but 48 is
		// not, and 0 always is.
		return (capabilities & capability) == capability;
	}

	/** An option's value, or null where it is not set. */
	public String getString(String name)
	{
		return options.getProperty(name);
	}

	public boolean getBoolean(String name, boolean fallback)
	{
		return StringUtils2.toBoolean(getString(name), fallback);
	}

	/** The OperationMode option of the statement's table ("table.OperationMode"), else the provider's. */
	public String getOperationMode(DeleteStatement query)
	{
		// The table's own option wins, e.g. "t.OperationMode" over "OperationMode".
		String mode = query.getTable() == null ? null : getString(query.getTable().getName() + ".OperationMode");
		return mode != null ? mode : getString("OperationMode");
	}

	/** Whether the database has a catalog of the name, case ignored. */
	public boolean hasCatalog(String name) throws Exception
	{
		// The result set is closed after the scan, also on an early return.
		try (ResultSet rs = connection.getMetaData().getCatalogs())
		{
			while (rs.next())
			{
				// A null name matches no catalog.
				if (rs.getString(1).equalsIgnoreCase(name))
					return true;
			}
		}
		return false;
	}

	/** The columns of a table as the database's metadata reports them, its primary key's marked. */
	public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception
	{
		return SqlDialect.readColumns(connection.getMetaData(), catalog, schema, table, null);
	}

	/** The rows a query returns. */
	public List<Object[]> query(String sql, List<Object> values) throws Exception
	{
		// The rows are read before the result set and the statement are closed, in reverse order.
		try (PreparedStatement statement = prepare(sql, values); ResultSet rs = statement.executeQuery())
		{
			return SqlDialect.readRows(rs);
		}
	}

	/** Runs a change; the number of rows it changed. */
	public int executeUpdate(String sql, List<Object> values) throws Exception
	{
		// The statement is closed once the update returns or throws.
		try (PreparedStatement statement = prepare(sql, values))
		{
			return statement.executeUpdate();
		}
	}

	private PreparedStatement prepare(String sql, List<Object> values) throws Exception
	{
		PreparedStatement statement = connection.prepareStatement(sql);
		// Values are bound to the placeholders in list order.
		SqlDialect.bind(statement, values.toArray());
		return statement;
	}
}
