package TelveTra;

/**
 * Makes the data sources of one kind, registered with DataSourceManager under a driver name.
 */
interface DataSourceDriver
{
	/** A new, not yet opened data source for the identifier and connection configuration. */
	ColumnType createDataSource(String identifier, String driverName, String connectionConfig, String securityIdentifier) throws Exception;
}
