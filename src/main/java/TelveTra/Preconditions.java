/*
 * Throws IllegalArgumentException with the given message whenever the expected condition is false.
 */
package TelveTra;

public class Preconditions {
	public static void check(boolean expect, String error) throws IllegalArgumentException {
		if (!expect) {
			throw new IllegalArgumentException(error);
		}
	}
}
