package TelveTra;

/**
 * Makes the InputConfig an operation runs with outside a script: the request objects the scripts
 * give their operations (the connection, the query where there is one, a state store and a page
 * provider) and an input item.
 */
class InputConfigFactory
{
	private final ConnectionHolder connection;

	private final Statement2 query;

	/** For operations on a connection; the query is the statement they serve, or null. */
	InputConfigFactory(ConnectionHolder connection, Statement2 query)
	{
		this.connection = connection;
		this.query = query;
	}

	/** An InputConfig on the input item (none: an empty one) and the state store (none: a new one). */
	public InputConfig create(ParameterMap input, StateStore stateStore)
	{
		ParameterMap item = input == null ? new ParameterMap("_input") : input;
		// Each create makes a new request context; configs from two calls share only a state store
		// that is passed in to both.
		RequestContext request = new RequestContext(null, ClassRegistry.createDefault(), item, new PacketQueue());
		request.setAttribute("connection", connection);
		request.setAttribute("statestore", stateStore == null ? new StateStore() : stateStore);
		// Without a query, "query" stays unset and getAttribute("query") gives null.
		if (query != null)
		{
			request.setAttribute("query", query);
		}
		// Each config gets a page provider of its own.
		request.setAttribute("pageprovider", new PageProvider());
		return new InputConfig(request, item);
	}
}
