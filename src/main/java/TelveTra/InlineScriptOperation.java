package TelveTra;

/**
 * A script given as text (a catalog script) rather than read from a file of its own: its source
 * path is the name it was given, not a path on disk.
 */
class InlineScriptOperation extends ScriptOperation
{
	/**
	 * All set-up is ScriptOperation's; only the type differs.
	 */
	public InlineScriptOperation(Element element) throws ConfigException
	{
		super(element);
	}
}
