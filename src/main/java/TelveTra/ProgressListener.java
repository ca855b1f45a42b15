package TelveTra;

/**
 * Receives the progress of a long job. The progress methods forward to one another, so an
 * implementation overrides at least one of onProgress(long, int), onProgress(int) and
 * notifyProgress(int); update hands the data just processed along with the progress.
 */
interface ProgressListener
{
	default void onProgress(long done, int percent)
	{
		notifyProgress(percent);
	}

	default void notifyProgress(int percent)
	{
		onProgress(percent);
	}

	default void onProgress(int percent)
	{
		onProgress((long) percent, percent);
	}

	default void update(byte[] data, String name, long done, int percent)
	{
		onProgress(done, percent);
	}
}
