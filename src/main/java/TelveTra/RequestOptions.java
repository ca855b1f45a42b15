package TelveTra;

/**
 * What a result set of the engine is opened on: the rows of the source it reads (the session
 * result set a wrapper lays its query's columns over), and whether a value that cannot be
 * converted to the type asked for is reported as an error (else it reads as null and is logged).
 */
final class RequestOptions
{
	/**
	 * Null when the result set reads no source and so has no session.
	 */
	private final PlanNode rows;

	private final boolean reportErrors;

	/**
	 * Both values are kept as given; nothing here is checked.
	 */
	public RequestOptions(PlanNode rows, boolean reportErrors)
	{
		this.rows = rows;
		this.reportErrors = reportErrors;
	}

	/** The source's rows, or null. */
	public PlanNode getRows()
	{
		return rows;
	}

	public boolean reportsErrors()
	{
		return reportErrors;
	}
}
