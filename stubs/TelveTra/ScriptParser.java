// Stand-in for the script parser engine ParserWrapper wraps: it keeps the settings its facade gives it and raises the facade's events.
package TelveTra;

class ScriptParser extends BasePair {
	private final ScriptParserListener events;

	public ScriptParser(ScriptParserListener events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setVerbose(boolean value) { set("Verbose", value); }
	public void setArchiveName(String value) { set("ArchiveName", value); }
	public void setBaseName(String value) { set("BaseName", value); }

	/** Reads or sets one setting; a set is reported to the facade. */
	public String evaluate(String setting) throws ArchiveException {
		String value = translate(setting);
		if (setting.indexOf('=') >= 0)
			events.onCode(setting.length());
		return value;
	}
}
