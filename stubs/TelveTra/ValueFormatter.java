// Stand-in for the SOAP value formatter engine ResultSetBuffer sets up: it keeps the settings it is given.
package TelveTra;

class ValueFormatter extends BasePair {
	public ValueFormatter(Object callback, Object owner) {
		super(callback, owner);
	}

	public void setFormat(int value) { set("Format", value); }
}
