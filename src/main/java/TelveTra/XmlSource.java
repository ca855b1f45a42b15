package TelveTra;

/**
 * A document the XML writer can read its input from (begin, step, getText, end) or write its
 * output into (write, step), while the document is readable, writable and not locked.
 */
interface XmlSource {

	/**
	 * True while a document is attached but not yet finished.
	 */
	boolean isPending();

	boolean isEnd();

	boolean isReadable();

	boolean isWritable();

	/** Starts reading at the given path ("" for the whole document). */
	void begin(String path);

	/**
	 * Moves the cursor: mode 1 reads the next piece into getText, mode 2 commits what was
	 * written; result[0] becomes true when the document is done.
	 */
	void step(int index, int mode, boolean[] result);

	String getText();

	void end(boolean commit);

	void write(String text);

	/**
	 * A locked document takes no reads or writes until it is unlocked again.
	 */
	void setLocked(boolean locked);
}
