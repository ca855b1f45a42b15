/*
 * Declares a readiness check alongside a getter for the value.
 */
package TelveTra;

interface ValueSource {
    boolean isReady();
    Object getValue();
}
