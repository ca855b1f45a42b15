package TelveTra;

import java.util.Hashtable;
import java.util.Stack;

/**
 * The request a script run answers: the script file, the mode ("info" asks for the declarations
 * instead of a run), the output format, its options, the info of each script met, by path and by
 * name, and the scripts running.
 */
class ScriptRequest
{
	public String fileName;
	public String mode;
	public String format;
	/**
	 * Raw Hashtables and Stack: keys and values are not type checked, and Hashtable rejects null
	 * keys and values.
	 */
	public Hashtable infos = new Hashtable();
	/** The infos of the scripts met, by info name (title). */
	public Hashtable operations = new Hashtable();
	/** The scripts running now, innermost on top. */
	public Stack operationStack = new Stack();
	/** Options of the request, comma separated ("ex_non_rss", ...). */
	public String options;

	public ScriptRequest(String fileName)
	{
		this.fileName = fileName;
	}
}
