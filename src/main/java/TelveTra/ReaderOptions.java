/*
 * Holds four public flags; the constructor starts them enabled, not strict, case-insensitive and
 * not nullable.
 */
package TelveTra;

class ReaderOptions {
	public boolean enabled;
	public boolean strict;
	public boolean caseSensitive;
	public boolean nullable;

	ReaderOptions() {
		this.enabled = true;
		this.strict = false;
		this.caseSensitive = false;
		this.nullable = false;
	}
}
