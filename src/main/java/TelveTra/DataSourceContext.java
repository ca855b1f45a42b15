package TelveTra;

/**
 * The context data-source work runs in: the session it belongs to, or null for none.
 */
class DataSourceContext
{
	/**
	 * Fixed at construction; subclasses read it directly, and it may be null.
	 */
	protected final Session session;

	public DataSourceContext(Session session)
	{
		this.session = session;
	}
}
