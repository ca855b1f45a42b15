// Stand-in for the parser engine EventForwarder wraps (its protocol is not shown in this sample): it keeps the settings its facade gives it and raises the facade's events. The one-letter setters keep the names the facade calls; what they set is not shown, so each keeps its value under its own name.
package TelveTra;

class ConfigurableParser extends BasePair {
	private final ParserEventListener events;

	public ConfigurableParser(ParserEventListener events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void c_(String value) { set("c_", value); }
	public void g(String value) { set("g", value); }
	public void N(int value) { set("N", value); }
	public void x(int value) { set("x", value); }
	public void e_(String value) { set("e_", value); }
	public void k(boolean value) { set("k", value); }
	public void r(String value) { set("r", value); }
	public void s(String value) { set("s", value); }
	public void G(int value) { set("G", value); }
	public void i(int value) { set("i", value); }

	/** Reads or sets one setting; a set is reported to the facade as a property event. */
	public String config(String setting) throws ArchiveException {
		String value = translate(setting);
		OptionKey key = new OptionKey(setting);
		if (!key.isQuery())
			events.a(key.getName(), key.getValue());
		return value;
	}
}
