/*
 * Declares thirteen void callbacks for transfer events, each taking the event's values as
 * arguments. They carry plain values and arrays, so a handler needs no other types to receive
 * them.
 */
package TelveTra;

public interface SshTransferEvents {
	void onStatus(int Type, String Message);
	void onEntry(String LocalFile, int State, String Message);
	void onFileInfo(String Path, String Permissions, boolean Directory, long Size, String Modified, boolean Update);
	void onError(int ErrorCode, String ErrorMessage);
	void onWarning(int WarningCode, String Status, String Message);
	void onDetail(int Part, String Status, String Type, String Body);
	void onNotice(int Verbosity, String Message, String Type);
	void onList(String[] List);
	void onListEntry(String Host, String Name, String Protocol, String[] Action, boolean Connected);
	/**
	 * Cancel is a boolean[], so an element the handler sets can be read by the caller once the
	 * call returns.
	 */
	void onRecord(byte[] Log, String Origin, String Test, String Actual, String Expected, String Line, boolean[] Cancel);
	void onMessage(String Version);
	void onResult(int Start, String End, String Result);
	/**
	 * ProcessedBytes is a long, so it can count past the int range that Buffer and Handle are
	 * limited to.
	 */
	void onBlock(int Handle, String Host, String EntryProcedure, long ProcessedBytes, int Buffer, byte[] Bytes, boolean[] Cancel);
}
