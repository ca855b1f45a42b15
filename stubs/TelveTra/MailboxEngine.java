// Stand-in for the mailbox (IMAP) engine: it keeps the settings its facade gives it and raises the facade's events.
package TelveTra;

import java.util.Vector;

class MailboxEngine extends BasePair {
	private final MailboxEngineEvents events;

	public MailboxEngine(MailboxEngineEvents events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setActive(boolean value) { set("Active", value); }
	public void setFlag(boolean value) { set("Flag", value); }
	public void setUser(String value) { set("User", value); }
	public void setPassword(String value) { set("Password", value); }
	public void setServer(String value) { set("Server", value); }
	public void setSecure(boolean value) { set("Secure", value); }
	public void setKeepAlive(boolean value) { set("KeepAlive", value); }
	public void setSender(String value) { set("Sender", value); }
	public void setSubject(String value) { set("Subject", value); }
	public void setCc(String value) { set("Cc", value); }
	public void setBcc(String value) { set("Bcc", value); }

	private final Vector folders = new Vector();
	private final Vector messages = new Vector();
	private String lastError = "";

	/** Selects a mailbox folder by its address (the path after the last '/' is its name). */
	public void setAddress(String address) {
		set("Address", address);
		if (initializing || address.length() == 0)
			return;
		folders.addElement(new FolderEntry(address.substring(address.lastIndexOf('/') + 1), address));
		events.onFolderChanged(address);
	}

	/** Addresses the current subject to a recipient, which queues a message. */
	public void setRecipient(String recipient) {
		set("Recipient", recipient);
		if (initializing || recipient.length() == 0)
			return;
		messages.addElement(new MessageEntry(get("Subject")));
		events.onMessageStart(get("Subject"));
	}

	public Vector getFolders() { return folders; }

	public Vector getMessages() { return messages; }

	public String getLastError() { return lastError; }

	public String getLastWarning() { return get("Warning"); }

	/** Reads or sets one setting; an unknown one is kept as the last error. */
	public String configure(String setting) throws ArchiveException {
		try {
			return translate(setting);
		} catch (ArchiveException e) {
			lastError = e.getMessage();
			events.onError(e.getCode(), e.getMessage());
			throw e;
		}
	}

	public boolean hasOption(String name) { return get(name).length() > 0; }

	public boolean isEnabled(String name) { return Boolean.parseBoolean(get(name)); }

	public void reset() {
		folders.clear();
		messages.clear();
		lastError = "";
	}
}
