package TelveTra;

/**
 * A numeric element with a range and a default; its length is the width of its widest bound.
 */
class NumberSchemaItem extends SchemaItem {

	private int min;
	private int max;
	private int defaultValue;

	void setMin(int min) {
		this.min = min;
	}

	void setMax(int max) {
		this.max = max;
	}

	void setDefault(int value) {
		this.defaultValue = value;
	}

	@Override
	int getLength() {
		// The minus sign counts: min -100 and max 50 give length 4.
		return Math.max(Integer.toString(min).length(), Integer.toString(max).length());
	}
}
