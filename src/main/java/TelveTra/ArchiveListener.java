package TelveTra;

/**
 * Receives the events of an archiver: data blocks with progress, proposed file names, problems to
 * confirm, flags to set before an operation, and the end of each step.
 */
interface ArchiveListener {

	/** A block of data (or null), the bytes done so far, and the percentage done. */
	void onData(byte[] data, String fileName, long bytes, int percentDone);

	/** The file about to be written: the listener may change name[0] and set overwrite[0]. */
	void onFileName(String[] name, boolean[] overwrite);

	/** A problem the listener may accept by setting confirm[0] to true. */
	void onOverwrite(String message, int errorCode, int position, String fileName, boolean[] confirm);

	/** Before an operation starts: the listener sets state[0] to true to skip it. */
	void onFlag(int signal, boolean[] state);

	/** An operation step (a file or a pass) has ended. */
	void onStep(int step);
}
