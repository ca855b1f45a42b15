package TelveTra;

/**
 * What a procedure call's result is prepared to give: CALL_TABLE_DATA, the rows of the
 * table the call returns.
 */
public enum CallDataKind
{
	/**
	 * The only kind; CallResult.prepare takes it before a repeated request.
	 */
	CALL_TABLE_DATA
}
