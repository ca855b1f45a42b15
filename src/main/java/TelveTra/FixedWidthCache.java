/*
 * Wraps a data/default pair whose width is set to 4 at construction.
 */
package TelveTra;

public class FixedWidthCache extends BasePair {

	public FixedWidthCache(Object data, Object def) {
    super(data, def);
    setWidth(4);
	}
}
