package TelveTra;

import java.io.File;

/**
 * The script document an element was read from: its path and the folder that relative
 * references in it resolve against.
 */
class ScriptFile
{
	public String path;
	/** The file's name without its folder. */
	public String name;
	public String baseDirectory;

	public ScriptFile(String path)
	{
		this.path = path;
		this.name = path == null ? null : new File(path).getName();
		// A path with no folder part gives a null base directory, like a null path.
		String parent = path == null ? null : new File(path).getParent();
		this.baseDirectory = parent;
	}
}
