// Stand-in for the settings base of the statement parser engine DelegatingParser wraps: it keeps the settings it is given.
package TelveTra;

class ParserSettings extends BasePair {
	public ParserSettings(Object callback, Object owner) {
		super(callback, owner);
	}

	public void setLevel(int value) { set("Level", value); }
}
