package TelveTra;

/**
 * String helpers of the EDI and path code.
 */
final class StringUtil {

	private StringUtil() {
	}

	/** True for null, the empty string, or text of white space only. */
	static boolean isBlank(String text) {
		// Null counts as blank.
		return text == null || text.trim().isEmpty();
	}

	/** The characters from begin up to, not including, end. */
	static String substring(String text, int begin, int end) {
		// Throws as String.substring does when the bounds fall outside the text.
		return text.substring(begin, end);
	}

	/** The characters from begin to the end of the text. */
	static String substringFrom(String text, int begin) {
		return substring(text, begin, text.length());
	}
}
