/*
 * Eight void callbacks; six take text, handleTextAt also takes an index.
 */
package TelveTra;

public interface ParserCallback {
	void handleText(String text);
	void handleReset();
	void handleLine(String text);
	void handleTextAt(int index, String text);
	void handleName(String text);
	void handleValue(String text);
	void handleFinish();
	void handleKey(String text);
}
