package TelveTra;

/**
 * Finds the class of a stored procedure by its name.
 */
interface ProcedureRegistry
{
	Class getProcedureClass(String procName) throws ProcessingException;

	Object getProcedureInstance(String procName) throws ProcessingException;
}
