/*
 * Wraps connection metadata so that, in Power BI sessions, SELECT planning and column lookups
 * first build a "Global\" object name from a source file URI, then delegate to the parent in every
 * case. The AggregateFiles connection setting chooses whether names come from listing the source's
 * files or from resolving the table name. Both name helpers return null on any exception.
 */
package TelveTra;

import java.util.ArrayList;

public class AggregateFilesPlanner extends DelegatingMetaData
{
	private final ConnectionHolder connection;
	private final boolean aggregateFiles;
	
	public AggregateFilesPlanner(ConnectionMetadata d, PlanContext context)
	{
		super(d, context);
		// Requires the metadata to be a ConnectionHolder; any other type makes this cast throw.
		connection = (ConnectionHolder)d;
		aggregateFiles = connection.getBoolean("AggregateFiles", false);
	}

	@Override
	public PlanNode createPlan(ConnectionHandle handle, PlanOptions options, int additionalProjections) throws Exception
	{
		Statement2 stmt = handle.getCommand().getStatement();
		
		if (stmt.getType() == StatementType.SELECT && RemoteFileLoader.isPowerBi())
		{
			if (aggregateFiles)
			{
				// Builds a fresh input config and lists its source with a Parquet lister, giving
				// one Query name per file from that file's other:uri.
				InputConfig c = new InputConfigFactory(connection, null).create(null, null);
				Record[] files = c.listFiles(new ParquetTableLister(false), c.getSource());
				ArrayList<String> mutexes = new ArrayList<>();

				for (Record r : files)
				{
					mutexes.add(buildMutexName("Query", r.get("other:uri")));
				}

				return super.createPlan(handle, options, additionalProjections);
			}
			else
			{
				String tableName = stmt.getTable().getName();
				// Null when the table name cannot be resolved.
				String mapName = resolveMutexName("Query", tableName);
				return super.createPlan(handle, options, additionalProjections);
			}
		}
		else
		{
			return super.createPlan(handle, options, additionalProjections);
		}
	}
	
	@Override
	public ColumnInfo2[] getColumns(String catalog, String schema, String table, String column) throws Exception
	{
		if (RemoteFileLoader.isPowerBi())
		{
			String mapName;
			
			if (aggregateFiles)
			{
				InputConfig c = new InputConfigFactory(connection, null).create(null, null);
				Record[] file = c.listFiles(new MetadataCommand(true), c.getSource());
				// Takes the first listed file; an empty listing yields no name.
				mapName = file.length > 0 ? buildMutexName("Columns", file[0].get("other:uri")) : null;
			}
			else
			{
				mapName = resolveMutexName("Columns", table);
			}
			
			if (mapName != null)
			{
				return super.getColumns(catalog, schema, table, column);
			}
			else
			{
				return super.getColumns(catalog, schema, table, column);
			}
		}
		else
		{
			return super.getColumns(catalog, schema, table, column);
		}
	}
	
	/**
	 * Resolves uri to a record through PathResolver and names it by the record's other:uri; a
	 * failed resolution yields null.
	 */
	private String resolveMutexName(String p, String uri)
	{
		try
		{
			Record r = PathResolver.resolve(connection, uri, true);
			return buildMutexName(p, r.get("other:uri"));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	// Global object name made of the prefix and the encoded URI; null on failure
	private String buildMutexName(String p, String uri)
	{
		try
		{
			return "Global\\" + p + "-" + StringUtils2.encode(uri);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
