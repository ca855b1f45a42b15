package TelveTra;

/**
 * A statement a connection runs or ran: its id, SQL, start time, whether it is still running and
 * the rows it affected.
 */
class QueryStat
{
	public final String connectionId;

	public final String id;

	public final String sql;

	public final DateValue startTime;

	/**
	 * running and affectedRows are the only fields that change after a statement is registered.
	 */
	public boolean running;

	public long affectedRows;

	QueryStat(String connectionId, String id, String sql, DateValue startTime)
	{
		this.connectionId = connectionId;
		this.id = id;
		this.sql = sql;
		this.startTime = startTime;
		// A statement is running from the moment it is created. affectedRows stays 0 until it is
		// set.
		this.running = true;
	}
}
