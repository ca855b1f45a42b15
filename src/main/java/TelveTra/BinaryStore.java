/*
 * Declares a byte sink that takes named entries or raw bytes, is finished explicitly, and hands
 * back its bytes.
 */
package TelveTra;

public interface BinaryStore {
    void writeEntry(String path, byte[] entryData) throws ValidationException;
    void writeBytes(byte[] bytes, boolean append) throws ValidationException;
    void finish() throws ValidationException;
    byte[] readBytes();
}
