// Stand-in for the archive-entry engine that ArchiveEntryAdapter forwards to (the engine itself is not in this sample).
package TelveTra;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the entry's settings and its content in memory, reports progress to the listener when
 * content is set, and answers getAttribute with the setting of that name.
 */
class ArchiveEntry {

	public boolean initializing = false;

	private final ProgressListener listener;
	private final Object session;
	private final Map<String, String> settings = new LinkedHashMap<>();
	private byte[] content;

	ArchiveEntry(ProgressListener listener, Object session) {
		this.listener = listener;
		this.session = session;
		reset();
	}

	void setOverwriteFiles(boolean value) { settings.put("overwritefiles", String.valueOf(value)); }
	void setPath(String value) { settings.put("path", value); }
	void setName(String value) { settings.put("name", value); }
	void setComment(String value) { settings.put("comment", value); }
	void setLevel(int value) { settings.put("level", String.valueOf(value)); }
	void setPermissions(String value) { settings.put("permissions", value); }
	void setFlag(boolean value) { settings.put("flag", String.valueOf(value)); }
	void setMode(int value) { settings.put("mode", String.valueOf(value)); }

	void setContent(byte[] value) {
		content = value;
		settings.put("size", String.valueOf(value == null ? 0 : value.length));
		if (listener != null && !initializing) {
			listener.notifyProgress(100);
		}
	}

	byte[] getContent() {
		return content;
	}

	/** The value of the named setting, "" when it was never set. */
	String getAttribute(String name) {
		String value = settings.get(name == null ? "" : name.toLowerCase());
		return value == null ? "" : value;
	}

	void reset() {
		settings.clear();
		content = null;
	}
}
