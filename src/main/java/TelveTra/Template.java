package TelveTra;

/**
 * A template rsb:render writes out: its text, with the references in it read from the render's
 * context, goes to that context's output.
 */
abstract class Template
{
	/** What the template stands under on the call stack of nested renders: its path. */
	public abstract Object scope();

	public abstract void render(RequestContext context) throws ProcessingException;

	/** Writes rendered bytes to the context's output; a context with no output fails. */
	protected static void write(RequestContext context, byte[] data, String name) throws ProcessingException
	{
		// Fails before writing when the context has no output.
		java.io.OutputStream out = context.getOutput();
		if (out == null)
			throw new ProcessingException("rsb:render", "There is no output to render the template " + name + " to.");
		try
		{
			out.write(data);
		}
		catch (java.io.IOException e)
		{
			// IO failures are rethrown with the cause kept.
			throw new ProcessingException("rsb:render", "Unable to write the template " + name + ": " + ExceptionUtil.getMessage(e), e);
		}
	}
}
