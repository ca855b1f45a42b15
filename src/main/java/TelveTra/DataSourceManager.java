/*
 * Keeps drivers by name and caches opened data sources keyed by driver, identifier and connection
 * config. getDataSource returns a cached source, or has the named driver create one, adds the
 * standard procedures, opens it and caches it, all under the cache's lock. closeAll closes and
 * evicts each cached source and then forgets the drivers.
 */
package TelveTra;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class DataSourceManager {

	private Hashtable<String, DataSourceDriver> drivers = new Hashtable<String, DataSourceDriver>();
	private Hashtable<String, ColumnType> dataSources = new Hashtable<String, ColumnType>();
	
	/**
	 * Registers a data source driver
	 * @param driverName the name of the driver
	 * @param driver the driver
	 */
	public void registerDriver(String driverName, DataSourceDriver driver) {
		drivers.put(driverName, driver);
	}

	public ColumnType getDataSource(String identifier,
			String dataSourceDriver, String connectionConfig, String securityIdentifier, List<FunctionImpl> standardProcedures) throws ProcessingException{
		
		// securityIdentifier and the procedures are not in the key, so calls differing only in
		// those get the first cached source.
		String key = key(identifier, dataSourceDriver, connectionConfig);
		
		synchronized (dataSources) {
			
			if (dataSources.containsKey(key)) {
				return dataSources.get(key);
			} else {
				ColumnType dataSource = createDataSource(identifier,
							dataSourceDriver, connectionConfig, securityIdentifier, standardProcedures);
	
				if (dataSource != null) {
					
					// A source that fails to open is not cached.
					try{
						dataSource.open();
						dataSources.put(key, dataSource);
					}catch(Exception ex){
						throw new ProcessingException(null,StringUtils2.describe(ex));
					}
				}
				
				return dataSource;
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void closeAll() throws Exception{
		
		Enumeration<String> e = dataSources.keys();
		
		while (e.hasMoreElements()) {
			// If a close throws, the loop stops, leaving later sources cached and the drivers
			// registered.
			String key = (String) e.nextElement();
			ColumnType ds = dataSources.remove(key);
			ds.close();
		}
		drivers.clear();
	
	}

	private ColumnType createDataSource(String identifier,
			String dataSourceDriver, String connectionConfig, String securityIdentifier, List<FunctionImpl> standardProcedures) throws ProcessingException{

		ColumnType dataSource = null;

		// An unregistered name or a null from the driver ends in the 'Unable to load' error;
		// exceptions from the driver or from addProcedure are rethrown as 'Unable to create'.
		if (drivers.containsKey(dataSourceDriver)) {
			DataSourceDriver driver = drivers.get(dataSourceDriver);
			try {
				dataSource = driver.createDataSource(identifier, dataSourceDriver, connectionConfig, securityIdentifier);
				if (standardProcedures!=null) {
					for (FunctionImpl std: standardProcedures) {
						dataSource.addProcedure(std);
					}
				}
				
			} catch (Exception e) {
				throw new ProcessingException(null,"Unable to create data source with driver '"
						+ dataSourceDriver + "', " + StringUtils2.describe(e));
			}
		}
		
		if (dataSource == null) {
			throw new ProcessingException(null,"Unable to load the driver '" + dataSourceDriver+"'. ");
		}
		return dataSource;
	}

	private static String key(String identifier, String dataSourceDriver,
			String connectionConfig) {
		// Example: driver jdbc, identifier main and config db1 give jdbc_main_db1.
		return dataSourceDriver + "_" + identifier + "_" + connectionConfig;
	}

}
