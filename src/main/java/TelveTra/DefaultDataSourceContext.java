/*
 * Concrete data source context; the no-argument constructor passes a null session upward.
 */
package TelveTra;

/**
 * Default data source context
 *
 */
public class DefaultDataSourceContext extends DataSourceContext {

	public DefaultDataSourceContext() {
		this(null);
	}
	
	public DefaultDataSourceContext(Session session) {
		super(session);	
	}
}
