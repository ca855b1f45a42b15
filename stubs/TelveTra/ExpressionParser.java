// Stand-in for the statement parser engine DelegatingParser wraps (its grammar is not shown in this sample): it keeps the settings its facade gives it and raises the facade's events.
package TelveTra;

class ExpressionParser extends ParserSettings {
	private final ParseCallback events;

	public ExpressionParser(ParseCallback events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setOffset(int value) { set("Offset", value); }
	public void setVerbose(boolean value) { set("Verbose", value); }

	/** Reads or sets one setting; a set is reported to the facade. */
	public String evaluate(String setting) throws ChecksumException {
		String value;
		try {
			value = translate(setting);
		} catch (ChecksumException e) {
			throw e;
		} catch (ArchiveException e) {
			throw new ChecksumException(e.getCode(), e.getMessage());
		}
		if (setting.indexOf('=') >= 0)
			events.handle(setting);
		return value;
	}
}
