/*
 * Declares a receiver of metadata events: entries, names and records are added or updated, a name
 * is removed, codes, pairs and items are added, and flush ends a batch. Only signatures appear, so
 * argument meanings rest with implementers.
 */
package TelveTra;

public interface MetadataListener {
	void addEntry(String value1, String value2, int value3, String value4);
	void addName(String value1, String value2, String value3);
	void flush();
	void updateEntry(String value1, String value2, int value3, String value4);
	void addCode(int value1, String value2);
	void addPair(String value1, String value2);
	void addRecord(String value1, String value2, String value3, String value4);
	void updateName(String value1, String value2, String value3);
	void removeName(String value1, String value2, String value3);
	void addItem(String value1);
	void updateRecord(String value1, String value2, String value3, String value4);
	void addDetailed(int value1, String value2, int value3, String value4, String value5, String value6, String value7, int value8);
}
