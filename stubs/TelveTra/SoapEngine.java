// Stand-in for the SOAP client engine: it keeps the settings its facade gives it and raises the facade's events.
package TelveTra;

class SoapEngine extends BasePair {
	private final SoapSink events;

	public SoapEngine(SoapSink events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setOverwrite(boolean value) { set("Overwrite", value); }
	public void setAction(String value) { set("Action", value); }
	public void setMethod(String value) { set("Method", value); }
	public void setMethodUri(String value) { set("MethodUri", value); }
	public void setValueFormat(int value) { set("ValueFormat", value); }
	public void setValueMode(int value) { set("ValueMode", value); }
	public void setNamespace(String value) { set("Namespace", value); }
	public void setUser(String value) { set("User", value); }
	public void setPassword(String value) { set("Password", value); }
	public void setUrl(String value) { set("Url", value); }
	public void setEncodingStyle(String value) { set("EncodingStyle", value); }
	public void setRetries(int value) { set("Retries", value); }
	public void setTimeout(int value) { set("Timeout", value); }
	public void setOffset(long value) { set("Offset", value); }
	public void setContentType(String value) { set("ContentType", value); }
	public void setCharset(String value) { set("Charset", value); }
	public void setProxy(String value) { set("Proxy", value); }

	/** Reads or sets one setting; a set is reported to the facade. */
	public String config(String setting) throws ArchiveException {
		String value = translate(setting);
		if (setting.indexOf('=') >= 0)
			events.onLog(1, new OptionKey(setting).getName(), setting);
		return value;
	}
}
