package TelveTra;

/**
 * Receives the XML text a writer produces, tagged with the writer's level, and the end of each
 * document.
 */
interface XmlListener {

	void write(int level, String text);

	/**
	 * Called at the end of each document the writer at that level produces.
	 */
	void flush(int level);
}
