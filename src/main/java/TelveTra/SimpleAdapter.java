/*
 * An AdapterBase subclass that adds nothing, so it behaves as its base.
 */
package TelveTra;

class SimpleAdapter extends AdapterBase {

}
