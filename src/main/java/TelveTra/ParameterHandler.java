package TelveTra;

/**
 * Reads settings from a parameter dictionary for a context (a connection, a session);
 * CipherSuiteChecker checks a cipher suite name among them.
 */
abstract class ParameterHandler {

	protected final Object dictionary;
	protected final Object context;

	protected ParameterHandler(Object dictionary, Object context) {
		this.dictionary = dictionary;
		this.context = context;
	}

	/** Whether a value names the given name, ignoring case and surrounding spaces. */
	protected boolean equalsName(String value, String name) {
		// Every handler compares names by CryptoUtil's rule.
		return CryptoUtil.matchesName(value, name);
	}
}
