package TelveTra;

/**
 * PSEUDOTABLEUPDATE: runs the table's script with method PUT.
 */
class PseudoUpdateProcedure extends PseudoTableProcedure
{
	public PseudoUpdateProcedure()
	{
		// PUT is the method the script runs this procedure under.
		super("PUT");
	}
}
