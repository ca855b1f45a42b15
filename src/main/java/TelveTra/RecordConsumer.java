package TelveTra;

/**
 * Takes the records a script run pushes, in order.
 */
interface RecordConsumer
{
	/**
	 * Records arrive in the order they are pushed.
	 */
	void enqueue(TelveTra.Record data) throws CastException;
}
