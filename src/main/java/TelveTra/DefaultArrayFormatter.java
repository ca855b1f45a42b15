package TelveTra;

/**
 * The formatter of [attr] without a named one: the values that are set, joined by commas; an
 * unset attribute gives "".
 */
class DefaultArrayFormatter implements ScalarFunction
{
	@Override
	public String format(String[] values, String[] params)
	{
		StringBuilder out = new StringBuilder();
		for (int i = 0; values != null && i < values.length; i++)
		{
			// Unset values are skipped with their comma; a null array or all unset gives "".
			if (values[i] == null)
				continue;
			if (out.length() > 0)
				out.append(',');
			out.append(values[i]);
		}
		return out.toString();
	}
}
