// Stand-in for the metadata engine ForwardingEngine wraps: it keeps the settings its facade gives it and raises the facade's events.
package TelveTra;

class TypedPair extends BasePair {
	public boolean configuring;

	private final LogSink events;

	public TypedPair(LogSink events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setTracing(boolean value) { set("Tracing", value); }
	public void setTimeout(int value) { set("Timeout", value); }
	public void setCaching(boolean value) { set("Caching", value); }

	/** Reads or sets one setting; a set is reported to the facade. */
	public String evaluate(String setting) throws ArchiveException {
		String value = translate(setting);
		if (setting.indexOf('=') >= 0)
			events.addPair(new OptionKey(setting).getName(), get(new OptionKey(setting).getName()));
		return value;
	}
}
