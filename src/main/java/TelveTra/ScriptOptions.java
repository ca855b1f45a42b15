package TelveTra;

/**
 * Switches of a script run. With resetInput, each script clears the _input item before it takes
 * its own inputs.
 */
class ScriptOptions
{
	/**
	 * Off by default, so inputs of one script stay for the next.
	 */
	public boolean resetInput = false;
}
