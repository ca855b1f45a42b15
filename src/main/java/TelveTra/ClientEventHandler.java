/*
 * Adds no methods; it is ClientEventListener under a second name.
 */
package TelveTra;

public interface ClientEventHandler extends ClientEventListener {
}
