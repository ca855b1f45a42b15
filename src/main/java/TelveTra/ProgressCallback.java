package TelveTra;

/**
 * Told the progress, in percent, of a wrapped archive operation.
 */
interface ProgressCallback {

	void onProgress(int progress);
}
