// Stand-in for the path translation engine DelegatingHandler wraps: it keeps the settings its facade gives it and raises the facade's events.
package TelveTra;

class TranslationEngine extends BasePair {
	private final ResourceCallback events;

	public TranslationEngine(ResourceCallback events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setLevel(int value) { set("Level", value); }
	public void setCatalog(String value) { set("Catalog", value); }
	public void setSchema(String value) { set("Schema", value); }
	public void setUser(String value) { set("User", value); }
	public void setPrefix(String value) { set("Prefix", value); }
	public void setSuffix(String value) { set("Suffix", value); }

	/** Reads or sets one setting; a set is reported to the facade. */
	public String translate(String setting) throws ArchiveException {
		String value = super.translate(setting);
		if (setting.indexOf('=') >= 0)
			events.nameFound(new OptionKey(setting).getName());
		return value;
	}
}
