/*
 * Declares twelve void callbacks, one per kind of event, each taking the event's values as plain
 * arguments. Because none returns a value, the array arguments are the only parameters whose
 * contents a callback could change for its caller to read back.
 */
package TelveTra;

public interface SshClientEvents {
	void fireStatus(int status, String text);
	void fireRecord(String source, int error, String text);
	void fireMessage(int level, String message);
	void fireEntry(int index, String key, String value, String type);
	void fireDetail(int index, String statement, String template, String parent, String key);
	void firePair(int index, String identifier, String username);
	void fireList(String[] entries);
	void fireRequest(String from, String to, String reason, String[] channels, boolean overwrite);
	/**
	 * encryptionAlgorithms is a boolean[] rather than a boolean, so elements the callback sets
	 * stay visible in the caller's array after the call returns.
	 */
	void fireBlob(byte[] data, String fingerPrint, String remoteId, String remoteVersion, String macAlgorithm, String compressionAlgorithm, boolean[] encryptionAlgorithms);
	void fireText(String text);
	void fireArray(int index, String name, String version, String hostName, String[] channels);
	void fireChunk(int index, String username, String password, String hostName, long id, int status, byte[] data);
}
