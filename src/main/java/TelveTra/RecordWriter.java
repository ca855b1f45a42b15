/*
 * Declares callbacks for emitting records: indexed entries, attributes and labels, key/value
 * pairs, binary data, columns, names and offset blocks.
 */
package TelveTra;

public interface RecordWriter {
    void writeEntry(int index, String key);
    void writeAttribute(int index, String key);
    void writeLabel(int index, String key);
    void writePair(String key, String value);
    void writeBinary(String key, byte[] value);
    void writeColumn(byte[] value, String key, String format, String modifier, boolean[] flags);
    void writeName(String value);
    void writeBlock(int index, long key, int offset, byte[] value);
}
