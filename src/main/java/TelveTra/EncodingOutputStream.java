/*
 * Writes data through one of two back ends chosen once at construction: level 0 uses an Encoder,
 * which also receives the expected size, and any other level uses a RawWriter. Both are started in
 * the constructor, so callers only call writeData and then finish once.
 */
package TelveTra;

import java.io.IOException;
import java.io.OutputStream;

public class EncodingOutputStream
{
  private int mode = 0;
  private Encoder encoder = null;
  private RawWriter rawWriter = null;

  public EncodingOutputStream(OutputStream stream, ArchiveOptions opts, long size, int level) throws IOException {
    this.mode = level;

    if(mode == 0) {
      encoder = new Encoder(stream, opts, size);
      encoder.begin();
    }
    else {
      rawWriter = new RawWriter(stream, opts);
      rawWriter.begin();
    }
  }

  public void writeData(byte[] buf, int off, int len) throws IOException {
    if(mode == 0)
      encoder.write(buf, off, len);
    else
      rawWriter.write(buf, off, len);
  }

  public void finish() throws IOException {
    if(mode == 0)
      encoder.finish();
    else
      rawWriter.finish();
  }
}
