/*
 * A checked exception that carries an optional message and no cause.
 */
package TelveTra;

public class ValidationException extends Exception {
	public ValidationException() {
		super();
	}

	public ValidationException(String message) {
		super(message);
	}
}
