/*
 * Callback interface of six notifications; an implementer receives each with the arguments
 * declared, several of which are arrays passed as references.
 */
package TelveTra;

public interface ClientEventListener {
	void onConfirm(int size, boolean[] entries);
	void onProgress(int size);
	void onEntry(String schema, int typeId, int userDataType, String typeName, boolean[] isAutoIncrement);
	void onNames(String[] tables, boolean[] hiddenFiles);
	void onList(int fileSize, String[] packageName);
	void onTransfer(byte[] internalRow, String commentInfo, long versionUid, int clientUidType);
}
