/*
 * Extends EventListener2 with seven void callbacks: status, file and column reports, batch start
 * and end, binary chunks and text values.
 */
package TelveTra;

public interface ResultEventListener extends EventListener2 {
	
	void reportStatus(String name, int code, String message);

	void reportFile(String mimeType, String type, boolean name, long checksum, String compressed);

	void reportColumn(int index, String name);

	void onBatchStart(int index);

	void onBinaryChunk(int value, long index, int count, byte[] buffer);

	void onBatchEnd(int index);

	void onTextValue(int index, String value);

}
