package TelveTra;

/**
 * A required argument was null; the message is the argument's name.
 */
public class NullArgumentException extends IllegalArgumentException {

	public NullArgumentException(String argumentName) {
		// The message holds the name, e.g. "Value cannot be null: path".
		super("Value cannot be null: " + argumentName);
	}
}
