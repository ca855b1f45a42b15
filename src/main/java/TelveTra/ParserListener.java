/*
 * Eight void methods; six take text, and setAt also takes an index.
 */
package TelveTra;

public interface ParserListener {
	void appendText(String text);
	void reset();
	void writeLine(String text);
	void setAt(int index, String text);
	void writeName(String text);
	void writeValue(String text);
	void finish();
	void writeKey(String text);
}
