/*
 * Wraps an InputStream and counts the bytes that pass through its read methods, reporting a
 * percentage mapped into the range from start to end. A report is sent only after more than
 * reportInterval bytes since the last one, and each report runs while holding the lock the caller
 * supplied.
 */
package TelveTra;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p> ProgressInputStream reports the progress of reading a stream as a percentage to a ProgressListener. The caller supplies the total number of bytes to be processed and the percentage range to report.</p>
 *
 */
class ProgressInputStream extends InputStream
{
  private InputStream stream;
  private long total;
  private int start;
  private int end;
  private long bytesRead = 0;
  private long lastReported = 0;
  private long reportInterval;
  private Object lock;

  private ProgressListener listener;

  ProgressInputStream(InputStream stream, long size, int startPercent,
      int endPercent, ProgressListener daListener, Object lock) {
    this.stream = stream;
    this.total = size;
    this.start = startPercent;
    this.end = endPercent;
    this.listener = daListener;
    this.lock = lock;

    // Aims at about one report per percent. Example: total 5000, start 10 and end 60 give an
    // interval of 100 bytes. A range that is empty or reversed uses a fixed interval of 1000000
    // bytes.
    if(end > start)
      reportInterval = total/(end - start);
    else
      reportInterval = 1000000;
  }

  private void updateProgress(int numBytes) {
    bytesRead += numBytes;

    if((bytesRead - lastReported) > reportInterval) {

      synchronized(this.lock) {

        // Skipping this when total is 0 avoids a division by zero; lastReported still moves
        // forward.
        if(total != 0) {
          // Multiplies before dividing, in long arithmetic. Example: 2500 of 5000 bytes read with
          // start 10 and end 60 gives 10 + 2500*50/5000 = 35.
          int progress = start + (int)(bytesRead*(end - start)/total);
          this.listener.onProgress(progress);
        }

        lastReported = bytesRead;
      }
    }
  }

  public int read() throws IOException {
    int nread = stream.read();
    updateProgress(1);
    return nread;
  }

  public int read(byte[] dataBuffer) throws IOException {
    int nread = stream.read(dataBuffer);
    updateProgress(nread);
    return nread;
  }

  public int read(byte[] dataBuffer, int offset, int len) throws IOException {
    int nread = stream.read(dataBuffer, offset, len);
    updateProgress(nread);
    return nread;
  }

  public long skip(long n) throws IOException {
    long nskipped = stream.skip(n);
    // Adds the requested n to bytesRead without calling updateProgress, so skip sends no report.
    bytesRead += n;
    return nskipped;
  }

  public void close() throws IOException {
    stream.close();
  }
}
