/*
 * An EngineListener under another name; it adds no methods.
 */
package TelveTra;

public interface EngineCallback extends EngineListener {
}
