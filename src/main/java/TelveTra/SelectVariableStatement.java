/*
 * Holds the variable leaves of a variable SELECT that reads no table, and writes them back as SQL
 * in list order.
 */
package TelveTra;

/**
 * SELECT @@name[, ...]: reads session variables, with no table.
 */
public class SelectVariableStatement extends TreeNode
{
	private final CloneableList<LeafNode> variables;

	public SelectVariableStatement(CloneableList<LeafNode> variables)
	{
		this.variables = variables;
	}

	@Override
	public CloneableList<LeafNode> getLeaves()
	{
		return variables;
	}

	@Override
	public String toSql()
	{
		StringBuilder sb = new StringBuilder("SELECT ");
		// A comma and a space go before every item except the first, so items A and B give SELECT
		// A, B.
		for (int i = 0; i < variables.size(); i++)
			sb.append(i > 0 ? ", " : "").append(variables.get(i).toItemSql());
		return sb.toString();
	}
}
