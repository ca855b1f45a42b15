package TelveTra;

/**
 * PSEUDOTABLEDELETE: runs the table's script with method DELETE.
 */
class PseudoDeleteProcedure extends PseudoTableProcedure
{
	public PseudoDeleteProcedure()
	{
		// DELETE is the method the script runs this procedure under.
		super("DELETE");
	}
}
