package TelveTra;

/**
 * The listener of a zip archiver: its events, plus the request for a password.
 */
interface ProgressListener2 extends ArchiveListener {

	/** The entry at fileIndex needs a password; the listener puts it in password[0]. */
	void onPasswordRequired(int fileIndex, String[] password);
}
