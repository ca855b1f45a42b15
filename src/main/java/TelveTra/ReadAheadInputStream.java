/*
 * Wraps a stream with a 65536-byte buffer that is refilled by bulk reads, so single-byte reads and
 * hasData checks do not reach the source each time. count holds the number of bytes currently in
 * the buffer, and pos is the next one to hand out.
 */
package TelveTra;

import java.io.IOException;
import java.io.InputStream;

class ReadAheadInputStream extends InputStream {

  private InputStream input = null;

  private byte[ ] buffer = new byte[65536];

  private int count = 0;

  private int pos = 0;

  public ReadAheadInputStream(InputStream inputStream) {
    this.input = inputStream;
  }

  /**
   * May block while refilling. Returns false once the source reports end of stream.
   */
  public boolean hasData() throws IOException {
    if (pos >= count) {
      count = input.read(buffer);
      pos = 0;
    }
    return pos < count;
  }

  @Override
  public int available() throws IOException {
    // Reports only the source's figure; bytes already in the buffer are not added.
    return input.available();
  }

  @Override
  public int read() throws IOException {
    if (pos >= count) {
      count = input.read(buffer);
      pos = 0;
    }
    // The & 0xFF mask returns 0 to 255; at end of stream the source's -1 is passed through.
    return count > 0 ? (buffer[pos++] & 0xFF) : count;
  }

  @Override
  public int read(byte[ ] b) throws IOException {
    return read(b, 0, b.length);
  }

  /**
   * Keeps refilling until len bytes are copied or the source ends. A partial total is returned,
   * and -1 only when nothing was copied.
   */
  @Override
  public int read(byte[ ] b, int off, int len) throws IOException {

    int total = 0;

    while (total < len) {

      if (pos >= count) {
        count = input.read(buffer);
        pos = 0;
      }

      if (count <= 0) {
        return total == 0 ? -1 : total;
      }

      int len1 = Math.min(count - pos, len - total);
      System.arraycopy(buffer, pos, b, off, len1);
      total += len1;
      pos += len1;
      off += len1;

    }

    return total;

  }

  @Override
  public void close() throws IOException {
    input.close();
  }

}
