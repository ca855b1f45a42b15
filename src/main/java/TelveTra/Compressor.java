package TelveTra;

/**
 * A block compressor fed with input and drained of output, with a sync flush and a finish.
 */
interface Compressor
{
	void setInput(byte[] data, int offset, int length);

	boolean needsInput();

	/**
	 * Writes compressed output into target and returns how many bytes; 0 when none is ready.
	 */
	int deflate(byte[] target, int offset, int length);

	/**
	 * Asks that all input given so far be output at the next deflate calls.
	 */
	void flush();

	/**
	 * True once a flush asked for has been completely output.
	 */
	boolean flushed();

	/**
	 * Output still held after a flush.
	 */
	int readFlushed(byte[] target, int offset, int length);

	void finish();

	boolean finished();
}
