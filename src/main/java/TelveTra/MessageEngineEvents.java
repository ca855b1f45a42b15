/*
 * Adds nothing to MessageListener; the same callbacks under another type name.
 */
package TelveTra;

public interface MessageEngineEvents extends MessageListener {
}
