package TelveTra;

import java.util.Map;
import java.util.TreeMap;

/**
 * Core of a component made for a callback object and an owner: it keeps the component's settings
 * by name (case-insensitive) and answers configuration text, {@code Name} to read a setting and
 * {@code Name=Value} to set one.
 */
public class BasePair {
	/** True while the owner applies the starting settings. */
	public boolean initializing = false;

	/** The object that receives the component's events. */
	protected final Object callback;

	/** The object the component works for. */
	protected final Object owner;

	private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public BasePair(Object callback, Object owner) {
		if (owner == null)
			throw new ArchiveException(202, "Synchronization object cannot be null.");
		this.callback = callback;
		this.owner = owner;
	}

	protected void set(String name, Object value) {
		settings.put(name, String.valueOf(value));
	}

	/** The value of a setting, "" when it was never set. */
	protected String get(String name) {
		String value = settings.get(name);
		return value == null ? "" : value;
	}

	/**
	 * Reads or sets one setting; a read of a setting never set is refused with code 202.
	 */
	public String translate(String setting) throws ArchiveException {
		OptionKey key = new OptionKey(setting);
		if (!key.isQuery()) {
			set(key.getName(), key.getValue());
			return "";
		}
		if (!settings.containsKey(key.getName()))
			throw new ArchiveException(202, "Unknown config property name \"" + key.getName() + "\".");
		return get(key.getName());
	}

	public void setType(int type) { set("Type", type); }

	public void setWidth(int width) { set("Width", width); }

	public void setSize(int size) { set("Size", size); }

	public void setMode(int mode) { set("Mode", mode); }

	public void setStrict(boolean strict) { set("Strict", strict); }

	public void setQuoted(boolean quoted) { set("Quoted", quoted); }

	public void setTrimmed(boolean trimmed) { set("Trimmed", trimmed); }
}
