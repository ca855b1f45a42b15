// Stand-in for the engine EventListenerAdapter wraps: it keeps the settings its facade gives it and raises the facade's events.
package TelveTra;

class Engine extends BasePair {
	private final EventHandler events;

	public Engine(EventHandler events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setOverwrite(boolean value) { set("Overwrite", value); }
	public void setKeepAlive(boolean value) { set("KeepAlive", value); }
	public void setLogMode(int value) { set("LogMode", value); }
	public void setTarget(String value) { set("Target", value); }
	public void setAuthScheme(int value) { set("AuthScheme", value); }
	public void setTimeout(int value) { set("Timeout", value); }

	/** Reads or sets one setting; a set is reported to the facade. */
	public String config(String setting) throws ArchiveException {
		String value = translate(setting);
		if (setting.indexOf('=') >= 0)
			events.onLog(1, new OptionKey(setting).getName(), setting);
		return value;
	}
}
