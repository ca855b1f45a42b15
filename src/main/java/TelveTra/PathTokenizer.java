/*
 * Splits a path string into tokens once in setPath, then hands them out in order through next,
 * which returns null when the tokens run out or no path has been set.
 */
package TelveTra;

import java.util.Vector;

class PathTokenizer {
	private Vector<String> tokens = null;
	private int i = 0;
	
	public void setPath(String path) {
		this.tokens = tokenize(path);
		this.i = 0;
	}
	
	public String next() {
		if (tokens != null && hasNext()) {
			return tokens.get(i++);
		} else {
			return null;
		}
	}
	
	public boolean hasNext() {
		return (tokens != null && i < tokens.size());
	}
	
	private static Vector<String> tokenize(String path) {
		// c starts as '0' so that the first character never sees a dot as its predecessor.
		char p, c = '0';
		int len, s = 0;
		Vector<String> result = new Vector<String>();
		len = path.length();
		if (len <= 0)
			return result;
		
		for (int i = 0; i < len; i++) {
			p = c;
			c = path.charAt(i);
			switch (c) {
			case '.':
				// Two dots in a row produce a ".." token: "a..b" gives a, .., b.
				if (p == '.') {
					result.add("..");
				} else if ((i - s) > 0) {
					result.add(StringUtil.substring(path, s, i));
				}
				s = i + 1;
				break;
			case '[':
				if ((i - s) > 0) {
					result.add(StringUtil.substring(path, s, i));
				}
				// The start stays on the bracket, so an unquoted bracket token keeps both
				// brackets, as in [0].
				s = i;
				break;
			case ']':
				// A quote just before the closing bracket marks a quoted key: the bracket and the
				// opening quote (s + 2) and the closing quote are dropped.
				if (p == '\'') {
					result.add(StringUtil.substring(path, s + 2, i-1));							
				} else {
					result.add(StringUtil.substring(path, s, i + 1));
				}
				s = i + 1;
				break;
			}
		}

		if (s < len) {
			result.add(StringUtil.substringFrom(path, s));
		}
		return result;
	}
}
