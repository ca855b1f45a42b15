/*
 * Callbacks a listener implements, one per kind of notice, each with a fixed parameter list of
 * texts and ints; none has a default body, so every implementer must supply all twelve, and a
 * change to any signature breaks each implementer.
 */
package TelveTra;

public interface EngineListener {
	void typedEntry(String column, String layout, int from, String to);
	void entry(String heading, String metadata, String params);
	void finished();
	void typedReference(String cause, String suppressed, int order, String data);
	void status(int mode, String error);
	void property(String failedState, String error);
	void qualifiedEntry(String exception, String stackTrace, String statusCode, String reasonPhrase);
	void reference(String statusCode, String reasonPhrase, String suppressed);
	void alias(String exception, String statusCode, String reasonPhrase);
	void message(String statusCode);
	void qualifiedReference(String invocationId, String exception, String statusCode, String reasonPhrase);
	void error(int code, String messageCode, int errorCode, String errorMessage, String failureSummary, String diagnosticInfo, String stackTrace, int failedRows);
}
