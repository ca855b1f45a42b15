/*
 * Turns a parsed CALL back into SQL text, using the procedure and the parameter list that
 * ExecStatement holds.
 */
package TelveTra;

/**
 * CALL procedure(value, ...): a stored procedure with positional parameters.
 */
public class CallStatement extends ExecStatement
{
	public CallStatement(ScopeNode procedure, CloneableList<LeafNode> parameters)
	{
		super(procedure, parameters);
	}

	@Override
	public String toSql()
	{
		// E.g. a procedure named s.p with parameters that render as 1 and 'x' gives CALL s.p(1,
		// 'x'); with no parameters it gives CALL s.p().
		StringBuilder sb = new StringBuilder("CALL ").append(getTable().getFullName()).append('(');
		for (int i = 0; i < getParameters().size(); i++)
			sb.append(i > 0 ? ", " : "").append(getParameters().get(i).toSql());
		return sb.append(')').toString();
	}
}
