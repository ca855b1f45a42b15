package TelveTra;

/**
 * The formatter of [*] without a named one: each attribute as name=value, joined by commas.
 */
class DefaultExpressionFormatter implements ExpressionFormatter
{
	@Override
	public String format(MessageWrapper item, String[] params)
	{
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < item.getColumns().size(); i++)
		{
			if (i > 0)
				out.append(',');
			String value = item.getValue(i);
			// A null value writes as empty, so the name still shows: a=1,b=.
			out.append(item.getColumns().get(i)).append('=').append(value == null ? "" : value);
		}
		return out.toString();
	}
}
