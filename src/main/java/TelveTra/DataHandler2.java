/*
 * Declares three write operations for output: a large byte block tagged with column and row, a
 * byte block with a verbose flag, and a status entry with a thread id.
 */
package TelveTra;

public interface DataHandler2 {
    void writeLargeBlock(byte[] value, String inputStringPtr, String outputStringPtr, String dataTypePtr, int column, int row);

    void writeBlock(byte[] value, String inputStringPtr, String outputStringPtr, String dataTypePtr, boolean verbose);

    void writeEntry(int status, String message, String threadID);
}
