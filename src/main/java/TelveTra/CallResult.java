package TelveTra;

/**
 * A plan context that holds the result of a procedure call. When the data source voids that
 * result (a CallResultException), the retrier resets it and prepares it again for the kind of
 * data the call gives before the request is repeated.
 */
public interface CallResult
{
	/** Drops the rows and state of the result. */
	void reset();

	/** Readies the result to receive data of that kind. */
	void prepare(CallDataKind kind);
}
