package TelveTra;

/** One message of a mailbox listing. */
public class MessageEntry {
	private final String subject;

	public MessageEntry(String subject) {
		// Kept as given, null included.
		this.subject = subject;
	}

	public String getSubject() { return subject; }
}
