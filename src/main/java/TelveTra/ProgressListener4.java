package TelveTra;

/**
 * Receives progress callbacks as a total and a remaining amount.
 */
public interface ProgressListener4
{

  /**
   * Called to report progress
   * 
   * @param total
   *          total amount
   * @param remaining
   *          remaining amount
   */
  public abstract void onProgress(long total, long remaining);

}
