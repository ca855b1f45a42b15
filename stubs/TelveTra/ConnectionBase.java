// Stand-in for the base of the connection engine ConnectionComponent (its protocol is not shown in this sample): it keeps the settings it is given.
package TelveTra;

class ConnectionBase extends BasePair {
	public ConnectionBase(Object callback, Object owner) {
		super(callback, owner);
	}

	public void setPassword(String value) { set("Password", value); }
	public void setBuffered(boolean value) { set("Buffered", value); }

	/** Reads or sets one setting; an unknown one is refused as a ChecksumException. */
	public String applyConfig(String setting) throws ChecksumException {
		try {
			return translate(setting);
		} catch (ChecksumException e) {
			throw e;
		} catch (ArchiveException e) {
			throw new ChecksumException(e.getCode(), e.getMessage());
		}
	}
}
