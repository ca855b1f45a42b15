/*
 * Wraps a regex Matcher over an input and tracks the bounds of the latest match; the constructor
 * calls reset, which rewinds the matcher and runs one find, so found records whether any match
 * exists at all.
 */
package TelveTra;

import java.util.regex.Matcher;

//scanner of regex pattern
class RegexScanner {
	private Matcher matcher = null;
	private int start = 0;
	private int end = 0;
	private int previousEnd = 0;
	private boolean found = false;
	private String input = "";

	// contructor
	public RegexScanner(String input, Matcher matcher) {
		super();
		this.input = input;
		this.matcher = matcher;
		this.reset();
	}

	// access status
	public boolean isFound() {
		return found;
	}

	// find match
	public boolean find() {
		boolean result = false;

		if (this.matcher != null) {
			result = matcher.find();
			if (result) {
				// Saved before end is overwritten, so previousEnd keeps the prior match's end.
				this.previousEnd = this.end;
				this.start = this.matcher.start();
				this.end = this.matcher.end();
			}
		}

		return result;
	}

	public String group(final int n) {
		return this.matcher.group(n);
	}

	// reset
	public void reset() {
		if (this.matcher != null)
			this.matcher.reset();

		this.start = 0;
		this.end = 0;
		this.previousEnd = 0;
		this.found = this.find();
	}
}
