package TelveTra;

/**
 * A unit of work that an rsb:push or rsb:call names by op name. It reads its inputs and
 * connection from the InputConfig and writes its rows there.
 */
interface Operation
{
	/**
	 * Failures surface as ProcessingException; nothing is returned, since rows go to the config.
	 */
	void execute(InputConfig config) throws ProcessingException;

	/** What the op does, as a listing shows it; the ops describe themselves with an empty text. */
	default String getDescription()
	{
		return "";
	}
}
