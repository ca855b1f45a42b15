// Stand-in for the configuration/crypto engine CryptoFacade wraps: it keeps the settings its facade gives it and raises the facade's events.
package TelveTra;

class CryptoEngine extends BasePair {
	private final ConfigCallback events;

	public CryptoEngine(ConfigCallback events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setUseHex(boolean value) { set("UseHex", value); }
	public void setAlgorithm(String value) { set("Algorithm", value); }
	public void setHashAlgorithm(String value) { set("HashAlgorithm", value); }
	public void setDigestName(String value) { set("DigestName", value); }
	public void setKey(String value) { set("Key", value); }
	public void setIv(String value) { set("Iv", value); }

	/** Reads or sets one setting; a set is reported to the facade. */
	public String encrypt(String setting) throws ArchiveException {
		String value = translate(setting);
		if (setting.indexOf('=') >= 0)
			events.onValue(new OptionKey(setting).getName(), get(new OptionKey(setting).getName()));
		return value;
	}
}
