package TelveTra;

/**
 * A script element that runs as one step of its parent.
 */
interface Executable
{
	void execute(RequestContext context) throws ProcessingException;
}
