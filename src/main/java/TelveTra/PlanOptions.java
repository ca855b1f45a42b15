package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * The values a statement runs with: its bound parameters, in order, each with a name where the
 * statement names it (as a procedure call does).
 */
public class PlanOptions
{
	private final List<CallParameter> parameters = new ArrayList<CallParameter>();

	public void add(CallParameter parameter)
	{
		parameters.add(parameter);
	}

	public int size()
	{
		return parameters.size();
	}

	/** The parameter at a position, from 0. */
	public CallParameter get(int index)
	{
		return parameters.get(index);
	}

	/** The parameter of a name (an '@' before it aside, case ignored), or null. */
	public CallParameter get(String name)
	{
		String bare = name.startsWith("@") ? name.substring(1) : name;
		for (CallParameter parameter : parameters)
		{
			String other = parameter.getName();
			if (other != null && (other.startsWith("@") ? other.substring(1) : other).equalsIgnoreCase(bare))
			{
				return parameter;
			}
		}
		return null;
	}

	/** The parameters' values, in order. */
	public Object[] values()
	{
		Object[] values = new Object[parameters.size()];
		for (int i = 0; i < values.length; i++)
		{
			values[i] = parameters.get(i).getValue();
		}
		return values;
	}
}
