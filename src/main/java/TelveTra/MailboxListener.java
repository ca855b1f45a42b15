/*
 * Callback interface of twelve void methods for status and info text, folder entries and changes,
 * errors with a count, message start, end, headers and parts, attachments and log lines.
 * Implementers receive only the strings, flags and counts shown here.
 */
package TelveTra;

public interface MailboxListener {
	void onStatus(String email);
	void onInfo(String subject);
	void onFolderEntry(String address, String name, String folder, boolean deleted);
	void onFolderChanged(String folder);
	void onError(int count, String folder);
	void onHeaderLines(String subject, String[] parts);
	void onMessageStart(String subject);
	void onMessageEnd(String toAddr);
	void onLog(String message);
	void onHeader(String from, String subject);
	void onAttachment(String fileName, String type, String subject, boolean deleted);
	void onMessagePart(String fileName, String subject);
}
