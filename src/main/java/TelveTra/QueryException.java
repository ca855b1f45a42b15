package TelveTra;

/**
 * An exception raised while processing a query.
 */
public class QueryException extends BaseException {
	public QueryException() {
		super();
	}

	/**
	 * Carries the message only, with no cause.
	 */
	public QueryException(String message) {
		super(message);
	}
}
