/*
 * Declares the callbacks a protocol writer receives for column schema blocks, column and field
 * definitions, named and indexed entries, raw byte payloads, string lists and records. The
 * declarations fix no order of calls, and the interface holds no state of its own.
 */
package TelveTra;

public interface ProtocolWriter {
	/**
	 * Takes several parallel arrays (flags, path parts, include flags, level values, names); the
	 * signature alone does not tie their lengths together.
	 */
	void writeColumnBlock(String columnName, String logicalTypeName, String convertedTypeId, String repetitionName, boolean[] flags, String[] pathParts, boolean[] includeFlags, int[] levelValues, String[] names);
	void writeMeta(String encodingName, int sid);
	void writeColumnDef(String encodingName, String tableName, String valueEncoding, String formatName, String convertedTypeId, int bits, String logicalTypeName, String[] extraNames, String columnName, int byteLength);
	void writeFieldDef(int itemCount, String columnName, String tableName, String encodingName, String valueEncoding, String formatName, int bits, String convertedTypeId, long fieldId, String logicalTypeName, boolean[] flags);
	void writeIndexedName(int storageId, String columnName);
	void writeIndexedPair(int sid, String tableName, String storageForm);
	/**
	 * byteLength is passed apart from values, so an implementation cannot assume it equals
	 * values.length.
	 */
	void writeBytes(int storageId, byte[] values, int byteLength, String encodingName);
	void writeBlockHeader(byte[] values, String compressedData, String columnName, String storageForm, boolean[] typeVariant);
	void writeName(String columnName);
	void writeStringList(int itemCount, String[] encodingName, String tableName, String valueEncoding, String formatName, String columnName);
	void writeRecord(int sid, String tableName, String storageForm, String compressedData, String columnName, String valueEncoding, long entryCount, byte[] encodingName);
}
