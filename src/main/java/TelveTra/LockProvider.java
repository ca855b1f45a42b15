package TelveTra;

/**
 * A lock shared by processes, with the value its holder writes under it.
 */
interface LockProvider
{
	/** Whether the lock key can be used with this provider. */
	boolean isValid(String lockKey) throws Exception;

	/** The value last written under the lock, or null. */
	String readLock(String lockKey) throws Exception;

	/** Waits until the lock is held; a holder silent for lockTimeout ms loses it. */
	void acquire(String lockKey, int lockTimeout) throws Exception;

	/**
	 * Stores the value that readLock later gives back for this key.
	 */
	void writeLock(String lockKey, String value) throws Exception;

	void release(String lockKey) throws Exception;
}
