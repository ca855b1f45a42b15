// Stand-in for the SOAP/HTTP client engine that ResultSetBuffer extends: it keeps its settings (the headers of the last transfer among them: no transfer is made), and raises its log event (which the subclass relays) when a setting is set.
package TelveTra;

abstract class SoapClientBase extends BasePair {
	public SoapClientBase(Object callback, Object owner) {
		super(callback, owner);
	}

	/** Called when a response has been received, to turn it into results. */
	public abstract void buildResults();

	public abstract void onLog(int index, String paramName, String value);

	public abstract void onError(int index, String paramName);

	public abstract void onConfirm(String name, boolean[] blobValue);

	public String getTransferredHeaders() {
		return get("TransferredHeaders");
	}

	/** Reads or sets one setting; a set is logged at level 1. */
	protected String config(OptionKey key) throws ArchiveException {
		String value = translate(key.isQuery() ? key.getName() : key.getName() + "=" + key.getValue());
		if (!key.isQuery())
			onLog(1, key.getName(), key.getValue());
		return value;
	}

	protected void reset() {
		set("TransferredHeaders", "");
	}
}
