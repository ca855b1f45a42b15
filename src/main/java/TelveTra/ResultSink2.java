/*
 * Declares the callbacks a result is pushed through: flags, a row count, per-column entries, a
 * names array with booleans, and a binary block.
 */
package TelveTra;

public interface ResultSink2 {
	void writeFlags(int option, boolean[] optionBuffer);
	void writeCount(int rowCount);
	void writeEntry(String label, int columnType, int columnSize, String streamData, boolean[] nullBuffer);
	void writeNames(String[] names, boolean[] sortReverse);
	void writeBlob(byte[] setIndiciesBuffer, String eventPropertiesBuffer, long protoMembers, int writeFuncIndicies);
}
