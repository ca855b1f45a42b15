/*
 * Output contract that writes byte ranges and exposes a settable position, a length and a stream.
 */
package TelveTra;

import java.io.OutputStream;

interface PositionalOutput {

    void write(byte[] b, int off, int len);
    long getPosition();
    void setPosition(long pos);
    long getLength();
    OutputStream getStream();

}
