package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * The statements of the process's connections, as sys_querystats lists them. A statement is
 * registered when it starts and updated when it ends.
 */
final class QueryStatsRegistry
{
	/**
	 * Guarded by its own lock. Entries are only ever added here, never removed.
	 */
	private static final List<QueryStat> STATS = new ArrayList<QueryStat>();

	private QueryStatsRegistry()
	{
	}

	/** Keeps a statement that starts running. */
	public static void register(QueryStat stat)
	{
		synchronized (STATS)
		{
			STATS.add(stat);
		}
	}

	/** The statements of a connection id and of a statement id (null: any), in start order. */
	public static QueryStat[] find(String connectionId, String id)
	{
		List<QueryStat> found = new ArrayList<QueryStat>();
		synchronized (STATS)
		{
			for (QueryStat stat : STATS)
			{
				// A null id or connection id matches every statement.
				if ((connectionId == null || connectionId.equals(stat.connectionId)) && (id == null || id.equals(stat.id)))
				{
					found.add(stat);
				}
			}
		}
		// The array is built after the lock is released. Its QueryStat objects are the registered
		// ones themselves, not copies.
		return found.toArray(new QueryStat[0]);
	}
}
