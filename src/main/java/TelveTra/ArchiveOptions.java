package TelveTra;

/**
 * Receives the bytes an archiver produces, block by block, so they can be passed on to a target
 * stream or to the archiver's listener.
 */
interface ArchiveOptions {

	/** A zero-length buffer, for sources that hold no data yet. */
	byte[] EMPTY_BUFFER = new byte[0];

	/**
	 * Takes the next {@code length} bytes of output, starting at {@code offset} of {@code data}.
	 */
	void addData(byte[] data, int offset, int length);
}
