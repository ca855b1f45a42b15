package TelveTra;

/**
 * An AbstractFunction used as a formatter: the reference's values, then the parameters, are its
 * arguments.
 */
abstract class ArgumentsCommand extends AbstractFunction implements ScalarFunction
{
	@Override
	public String format(String[] values, String[] params) throws ProcessingException
	{
		// Null parameters are passed on as an empty array, never as null.
		return buildCommandWithArgs(values, params == null ? new String[0] : params);
	}
}
