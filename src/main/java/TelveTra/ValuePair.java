package TelveTra;

/**
 * Holds a pair of string values.
 */
public class ValuePair implements Cloneable {

	/**
	 * Both values live in mutable buffers.
	 */
	private TextBuffer2 first = new TextBuffer2();
	
	private TextBuffer2 second = new TextBuffer2();

	/**
	 * Returns the first value.
	 */
	public String getFirst() {
		return this.first.getValue();
	}

	/**
	 * Sets the first value.
	 */
	public void setFirst(String value) {
		this.first.setValue(value);
	}

	/**
	 * Returns the second value.
	 */
	public String getSecond() {
		return this.second.getValue();
	}

	/**
	 * Sets the second value.
	 */
	public void setSecond(String second) {
		this.second.setValue(second);
	}
	
	/**
	 * Clone the value.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy gets buffers of its own, so setting a value on either object leaves the other.
		ValuePair copy = (ValuePair) super.clone();
		copy.first = first.copy();
		copy.second = second.copy();
		return copy;
	}	

}
