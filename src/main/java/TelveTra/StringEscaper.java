/*
 * Wraps a preconfigured TextWriter to escape strings, using CRLF newlines, tab indent and an empty
 * prefix. Parse errors reported by the writer are passed to the optional listener.
 */
package TelveTra;

public class StringEscaper implements ParseErrorListener {
    private TextWriter writer = null;
    private ErrorListener listener = null;

    public StringEscaper() {
        this(null);
    }

    public StringEscaper(ErrorListener listener) {
        this(listener, null);
    }

    public StringEscaper(ErrorListener listener, Object object) {
        this.listener = listener;

        try {
            // The writer is closed while it is being configured and reopened afterwards; setup
            // errors are ignored. The escaper itself is the default when no object is given.
            writer = new TextWriter(this, (object == null) ? this : object);
            writer.closed = true;
            writer.checkEnabled(false);
            writer.setNewLine("\r\n");
            writer.setIndent("\t");
            writer.setPrefix("");
        } catch (ArchiveException ex) {
            // ignore
        }

        writer.closed = false;
    }

    /**
     * Failures are rethrown as the unchecked DriverException, so callers need no throws clause.
     */
    public String escape(String string) {
        try {
            return writer.configure(string);
        } catch (ArchiveException ex) {
            throw new DriverException(ex);
        }
    }

    /**
     * With no listener the error is dropped.
     */
    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }
}
