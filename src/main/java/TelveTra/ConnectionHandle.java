package TelveTra;

/**
 * A statement prepared on a connection: its job and the command the job made. execute runs it
 * with its parameters; close ends the job's last rows.
 */
class ConnectionHandle
{
	/**
	 * Every method forwards to this job; the handle keeps no state of its own.
	 */
	private final JobBase job;

	public ConnectionHandle(JobBase job)
	{
		this.job = job;
	}

	public StatementCommand getCommand()
	{
		return job.getCommand();
	}

	public PlanNode execute(PlanOptions arguments) throws Exception
	{
		return job.execute(arguments);
	}

	public void close() throws Exception
	{
		job.close();
	}
}
