package TelveTra;

import java.nio.charset.Charset;

/**
 * The text encoding settings of a component: a charset given by name, else one picked by the
 * charset mode (1 for a Japanese locale, 0 otherwise).
 */
public class CharsetOptions {

	private final boolean utf8Default;
	private int mode = 0;
	private String charset = null;

	/** utf8Default: with no charset named, UTF-8 rather than the mode's charset. */
	public CharsetOptions(boolean utf8Default) {
		this.utf8Default = utf8Default;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setCharset(String charset) {
		// An empty name counts as none, so setCharset("") goes back to the default choice.
		this.charset = charset == null || charset.length() == 0 ? null : charset;
	}

	public String getCharset() {
		if (charset != null) {
			return charset;
		}
		if (utf8Default) {
			return "UTF-8";
		}
		// A named charset wins, then utf8Default. Mode 1 gives Shift_JIS; any other mode gives the
		// JVM's default charset.
		return mode == 1 ? "Shift_JIS" : Charset.defaultCharset().name();
	}
}
