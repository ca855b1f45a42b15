package TelveTra;

/**
 * A cipher failed on its data, with an error code (2001: the data or its tag did not check out).
 */
public class CipherException extends ValidationException {

	private final int code;

	public CipherException(String message) {
		// A code of 0 means no code was given.
		this(0, message);
	}

	public CipherException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
