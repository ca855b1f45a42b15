/*
 * Adds no members of its own: it is SshEventListener under a second name.
 */
package TelveTra;

public interface SshEventHandler extends SshEventListener {
}
