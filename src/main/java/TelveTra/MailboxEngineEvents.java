/*
 * Marks mailbox callbacks under an events name, with no added methods.
 */
package TelveTra;

public interface MailboxEngineEvents extends MailboxListener {
}
