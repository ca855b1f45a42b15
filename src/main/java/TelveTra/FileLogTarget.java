package TelveTra;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends log lines to a file. A message of level L is written when L + verbosity is at least 3:
 * verbosity 1 writes info (2), 2 adds warnings (1), 3 adds debug (0); 0 writes nothing. Format 0
 * gives "time [source] message", any other format tab-separated "time, level, source, message".
 */
class FileLogTarget implements LogTarget {
  private final String file;
  private final int verbosity;
  private final int format;

  public FileLogTarget(String file, int verbosity, int format) {
    this.file = file;
    this.verbosity = verbosity;
    this.format = format;
  }

  @Override
  public void write(int level, String source, String message) {
    // For example, a warning (1) at verbosity 2 gives 3 and is written; a debug message (0) at
    // verbosity 2 gives 2 and is skipped.
    if (level + verbosity < 3) {
      return;
    }
    // SimpleDateFormat is not thread-safe, so each call makes its own.
    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    String src = source == null ? "" : source;
    String line = format == 0
        ? time + (src.length() > 0 ? " [" + src + "] " : " ") + message
        : time + "\t" + level + "\t" + src + "\t" + message;
    // Locking on the class keeps lines written at once by any target from mixing within this JVM.
    synchronized (FileLogTarget.class) {
      // The file is opened in append mode and closed again for each line.
      try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
        out.write(line + StringUtils2.LINE_SEPARATOR);
      } catch (IOException e) {
        // A log that can't be written must not stop the server.
      }
    }
  }
}
