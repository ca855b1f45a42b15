package TelveTra;

/**
 * EXEC[UTE] procedure [@name =] value, ...: a stored procedure with its parameters. A named
 * parameter carries its name as the alias of its value.
 */
public class ExecStatement extends TreeNode
{
	private ScopeNode procedure;
	private final CloneableList<LeafNode> parameters;

	public ExecStatement(ScopeNode procedure, CloneableList<LeafNode> parameters)
	{
		this.procedure = procedure;
		this.parameters = parameters;
	}

	@Override
	public ScopeNode getTable()
	{
		return procedure;
	}

	@Override
	public void setTarget(ScopeNode target)
	{
		this.procedure = target;
	}

	public CloneableList<LeafNode> getParameters()
	{
		return parameters;
	}

	@Override
	public CloneableList<LeafNode> getLeaves()
	{
		return getParameters();
	}

	@Override
	public String toSql()
	{
		StringBuilder sb = new StringBuilder("EXEC ").append(procedure.getFullName());
		for (int i = 0; i < parameters.size(); i++) {
			LeafNode parameter = parameters.get(i);
			sb.append(i > 0 ? ", " : " ");
			if (parameter.hasAlias())
				sb.append(parameter.getAlias()).append(" = ");
			sb.append(parameter.toSql());
		}
		return sb.toString();
	}
}
