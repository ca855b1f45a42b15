// Stand-in for the secure-message (S/MIME-style) engine that CipherParameters extends and EventForwarder2 drives: it keeps the settings its facade gives it and raises the facade's events.
package TelveTra;

class ParamTranslator extends BasePair {
	private final CipherEventHandler events;

	public ParamTranslator(Object owner, Object context) {
		super(owner, context);
		this.events = owner instanceof CipherEventHandler ? (CipherEventHandler) owner : null;
	}

	public void setKeyId(String value) { set("KeyId", value); }
	public void setKeyPassword(String value) { set("KeyPassword", value); }
	public void setKeyFile(String value) { set("KeyFile", value); }
	public void setKeyType(int value) { set("KeyType", value); }
	public void setCertificate(String value) { set("Certificate", value); }
	public void setCertificateType(int value) { set("CertificateType", value); }
	public void setCertificatePassword(String value) { set("CertificatePassword", value); }
	public void setCertificateSubject(String value) { set("CertificateSubject", value); }
	public void setRecipientCertificate(String value) { set("RecipientCertificate", value); }
	public void setRecipientCertificateType(int value) { set("RecipientCertificateType", value); }
	public void setRecipientCertificatePassword(String value) { set("RecipientCertificatePassword", value); }
	public void setRecipientCertificateSubject(String value) { set("RecipientCertificateSubject", value); }
	public void setSignerCertificate(String value) { set("SignerCertificate", value); }
	public void setSignerCertificateType(int value) { set("SignerCertificateType", value); }
	public void setSignerCertificateSubject(String value) { set("SignerCertificateSubject", value); }
	public void setLevel(int value) { set("Level", value); }
	public void setTimeout(int value) { set("Timeout", value); }

	/** Reads or sets one setting of this engine. */
	protected String translateParam(OptionKey key) throws ArchiveException {
		return translate(key.isQuery() ? key.getName() : key.getName() + "=" + key.getValue());
	}

	/** Reads or sets one setting through the subclass's translateParam; a set is reported to the facade. */
	public String decrypt(String setting) throws ArchiveException {
		OptionKey key = new OptionKey(setting);
		String value = translateParam(key);
		if (!key.isQuery() && events != null)
			events.onMessage("Set " + key.getName() + "=" + key.getValue());
		return value;
	}
}
