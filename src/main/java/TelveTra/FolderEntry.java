package TelveTra;

/** One folder of a mailbox listing: its name and its full path. */
public class FolderEntry {
	private final String name;
	private final String path;

	/**
	 * Both values are held as given, null included.
	 */
	public FolderEntry(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() { return name; }

	public String getPath() { return path; }
}
