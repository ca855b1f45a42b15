/*
 * Adds nothing to ResourceListener, so every implementation is also one.
 */
package TelveTra;

public interface ResourceCallback extends ResourceListener {
}
