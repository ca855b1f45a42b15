package TelveTra;

/**
 * PSEUDOTABLEINSERT: runs the table's script with method POST.
 */
class PseudoInsertProcedure extends PseudoTableProcedure
{
	public PseudoInsertProcedure()
	{
		// POST is the method the script runs this procedure under.
		super("POST");
	}
}
