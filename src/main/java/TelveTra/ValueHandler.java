/*
 * Callback that receives one value along with its integer index and field name.
 */
package TelveTra;

public interface ValueHandler {
        void handle(int i, String fieldname, String value);
}
