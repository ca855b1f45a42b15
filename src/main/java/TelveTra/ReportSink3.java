/*
 * Receives reports from a processing component, one method per kind of report: coded errors,
 * warnings and info, source locations, key-value or named entries, raw bytes, flags, progress and
 * counts. Implementations decide how each is kept or shown.
 */
package TelveTra;

public interface ReportSink3 {
   void reportError(int code, String message);

   void reportLocation(String source, int line, String text);

   void reportWarning(int code, String message);

   void reportCode(int code);

   void reportInfo(int code, String message);

   void reportPair(String key, String value);

   void reportDetail(int code, String message, String detail);

   void reportFlags(String name, boolean[] flags);

   void reportEntry(String name, String type, String value, String path, String description, boolean flag);

   void reportBytes(byte[] data, String name, String type, String path, boolean[] flags);

   void reportMessage(String message);

   void reportProgress(int progress);

   void reportCount(int code, long count, int total);
}
