package TelveTra;

import java.io.IOException;

/**
 * Where a transport writes the bytes of an entry it opens. cancel ends the task: it lets go of
 * what the task holds, and may be called more than once.
 */
abstract class DownloadTask
{
	/**
	 * Takes length bytes of data starting at offset.
	 */
	public abstract void write(byte[] data, int offset, int length) throws IOException;

	/**
	 * Implementations must allow this to be called more than once.
	 */
	public abstract void cancel() throws IOException;
}
