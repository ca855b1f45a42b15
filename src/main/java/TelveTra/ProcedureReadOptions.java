package TelveTra;

/**
 * Which parameters a procedure parameter listing gives: the inputs, the result columns (outputs),
 * and the details (description, allowed values, default) of each.
 */
class ProcedureReadOptions
{
	public boolean includeParameters = true;

	public boolean includeDependent;

	public boolean includeResultColumns;

	public boolean includeDefinitions = true;

	public boolean includeSubProperties;
}
