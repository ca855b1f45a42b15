package TelveTra;

/**
 * One value found in a JSON document: the member name it stands under ("" for array items and
 * the root), its text (unquoted for strings, the raw JSON for objects and arrays), its path, its
 * token type (0 object, 1 array, 2 string, 3 number, 4 bool, 5 null) and where it lies in the text.
 */
public class JsonChunk {
	final String name;
	final String value;
	final String path;
	final int type;
	/**
	 * Offsets into the document text the chunk was read from.
	 */
	final int start;
	final int end;

	/**
	 * Every field is final: a chunk never changes once made.
	 */
	public JsonChunk(String name, String value, String path, int type, int start, int end) {
		this.name = name;
		this.value = value;
		this.path = path;
		this.type = type;
		this.start = start;
		this.end = end;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
