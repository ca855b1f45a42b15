package TelveTra;

import java.util.Hashtable;

/**
 * The request a script run answers: the script file, the mode ("info" asks for the declarations
 * instead of a run), the output format, and the info of each script met, by path.
 */
class ScriptRequest
{
	public String fileName;
	public String mode;
	public String format;
	public Hashtable infos = new Hashtable();

	public ScriptRequest(String fileName)
	{
		this.fileName = fileName;
	}
}
