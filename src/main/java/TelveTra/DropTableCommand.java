package TelveTra;

/**
 * DROP TABLE built in code: the table is set after it is made.
 */
public class DropTableCommand extends DropStatement
{
	/** The parent node is not kept: the command is a statement of its own. */
	public DropTableCommand(TreeNode parent)
	{
		// There is no table until setTable is called, and IF EXISTS is never set.
		super("TABLE", null, false);
	}

	public void setTable(ScopeNode table)
	{
		// The table is stored through setTarget.
		setTarget(table);
	}
}
