/*
 * Declares byte output operations: writing an array range, setting a flag and a limit, flushing
 * and closing.
 */
package TelveTra;

import java.io.IOException;

interface ByteSink {
    void setFlag(boolean value);
    void writeBytes(byte[] value, int offset, int length) throws IOException;
    void setLimit(int value) throws IOException;
    void flush() throws IOException;
    void close() throws IOException;
}
