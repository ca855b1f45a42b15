package TelveTra;

/**
 * Provides ScriptOperation instances
 *
 */
public interface DataSourceProvider {

	/**
	 * Applies the request context to the provider; failures surface as ProcessingException.
	 */
	public void configure(RequestContext requestContext) throws ProcessingException;
	
	/**
	 * Obtains a connection
	 * @return a ScriptOperation instance
	 */
	public ScriptOperation getConnection();

	
}
