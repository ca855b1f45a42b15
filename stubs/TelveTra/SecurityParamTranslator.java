// Stand-in for the security-provider settings engine (crypto API, PSS/OAEP choices) that CipherParameters hands its security settings to: it keeps the settings it is given.
package TelveTra;

class SecurityParamTranslator extends BasePair {
	public SecurityParamTranslator(Object owner, Object context) {
		super(owner, context);
	}

	public void setFlag(boolean value) { set("UseCryptoAPI", value); }
	public void setAlgorithm(String value) { set("Algorithm", value); }
	public void setProvider(String value) { set("OAEPRSAHashAlgorithm", value); }
	public void setPss(boolean value) { set("UsePSS", value); }

	/** Reads or sets one security setting. */
	public String translateSecurityParam(OptionKey key) throws ArchiveException {
		return translate(key.isQuery() ? key.getName() : key.getName() + "=" + key.getValue());
	}
}
