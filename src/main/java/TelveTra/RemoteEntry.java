package TelveTra;

/** One entry of a remote directory listing: its name, full path and whether it is a directory. */
public class RemoteEntry {
	private final String name;
	private final String path;
	private final boolean directory;

	/**
	 * All fields are final, so an entry never changes after it is built.
	 */
	public RemoteEntry(String name, String path, boolean directory) {
		this.name = name;
		this.path = path;
		this.directory = directory;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public boolean isDirectory() {
		return directory;
	}
}
