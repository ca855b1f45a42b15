package TelveTra;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Counts raw writes itself because they go straight to the underlying stream; typed writes are counted by the parent class.
 */
class CountingDataOutputStream extends DataOutputStream {

  private long bytesWritten = 0;

  public CountingDataOutputStream(String fileName) throws Exception {
    super(new FileOutputStream(fileName.startsWith("file:") ? new File(java.net.URI.create(fileName)) : new File(fileName)));
  }

  public long getBytesWritten() {
    return bytesWritten + written;
  }

  @Override
  public void write(int val) throws IOException {
    // Only the low 8 bits are written, and each call counts exactly one byte.
    out.write((byte) val);
    bytesWritten += 1L;
  }

  @Override
  public void write(byte[] value) throws IOException {
    // Routed through the three-argument write so each byte is counted once.
    write(value, 0, value.length);
  }

  @Override
  public void write(byte[] value, int offset, int length) throws IOException {
    out.write(value, offset, length);
    bytesWritten += (long) length;
  }

  @Override
  public void close() throws IOException {
    out.close();
  }
}
