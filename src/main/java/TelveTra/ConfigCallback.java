/*
 * A ConfigListener under its own type name; it declares no methods.
 */
package TelveTra;

public interface ConfigCallback extends ConfigListener {
}
