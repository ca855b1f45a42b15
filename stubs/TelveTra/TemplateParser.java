// Stand-in for the template engine StringTransformer wraps: it keeps the settings its facade gives it and raises the facade's events.
package TelveTra;

class TemplateParser extends BasePair {
	private final TemplateCallback events;

	public TemplateParser(TemplateCallback events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setData(byte[] value) { set("Data", value); }
	public void setPrefix(String value) { set("Prefix", value); }
	public void setSuffix(String value) { set("Suffix", value); }

	public String evaluate(String setting) throws ArchiveException { return translate(setting); }
}
