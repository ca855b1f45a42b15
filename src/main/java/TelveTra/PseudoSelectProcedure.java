package TelveTra;

/**
 * PSEUDOTABLESELECT: runs the table's script with method GET.
 */
class PseudoSelectProcedure extends PseudoTableProcedure
{
	public PseudoSelectProcedure()
	{
		// GET is the method the script runs this procedure under.
		super("GET");
	}
}
