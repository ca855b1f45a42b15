package TelveTra;

/** One entry a connection component lists, known by its name. */
public class EntryInfo {
	/**
	 * Set once; null if the constructor was given null.
	 */
	private final String name;

	public EntryInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
