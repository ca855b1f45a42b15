/*
 * Copies every write and flush to a primary stream and to a secondary cache stream. Failures of
 * the primary stream always propagate. Cache failures are logged as warnings and swallowed while
 * autoIgnoreErrors is true, which is the default, so a broken cache does not interrupt the main
 * output. close shuts both streams, and closeCache shuts only the cache, after which output goes
 * to the primary stream alone.
 */
package TelveTra;

import java.io.IOException;
import java.io.OutputStream;

class CachingOutputStream extends OutputStream {

  private RequestContext log = null;

  /**
   * When this is false, cache exceptions reach the caller just as primary ones do.
   */
  public boolean autoIgnoreErrors = true;

  private OutputStream out = null;
  private CacheStream cache = null;

  public CachingOutputStream(OutputStream out, CacheStream cache, RequestContext log) throws IOException {

    this.out = out;
    this.cache = cache;
    this.log = log;
  }

  @Override
  public void close() throws IOException {
    if (out != null) {
      out.close();
      // Nulling each stream after it closes turns a repeat close into a no-op. If out.close
      // throws, the cache is not closed by this call.
      out = null;
    }
    if (cache != null) {
      cache.close();
      cache = null;
    }
  }

  public void closeCache() throws IOException {
    if (cache != null) {
      cache.close();
      cache = null;
    }
  }

  /**
   * Returns null once close or closeCache has run.
   */
  public CacheStream getCache() {
    return cache;
  }

  @Override
  public void flush() throws IOException {
    if (out != null) {
      out.flush();
    }
    if (cache != null) {
      if (!autoIgnoreErrors) {
        cache.flush();
      } else {
        try {
          cache.flush();
        } catch (Exception e) {
          // The log given to the constructor is used only on this path, when the cache fails while
          // errors are being ignored.
          this.log.logger.warn("Could not flush cache stream.", e);
        }
      }
    }
  }

  @Override
  public void write(byte[] data) throws IOException {
    if (out != null) {
      // The primary stream is written first, so an exception from it skips the cache for that
      // write.
      out.write(data);
    }
    if (cache != null) {
      if (!autoIgnoreErrors) {
        cache.write(data);
      } else {
        try {
          cache.write(data);
        }
        catch (Exception e) {
          this.log.logger.warn("Could not write to cache stream.", e);
        }
      }
    }
  }

  @Override
  public void write(int n) throws IOException {
    if (out != null) {
      out.write(n);
    }
    if (cache != null) {
      if (!autoIgnoreErrors) {
        cache.write(n);
      } else {
        try {
          cache.write(n);
        } catch (Exception e) {
          this.log.logger.warn("Could not write to cache stream.", e);
        }
      }
    }
  }
}
