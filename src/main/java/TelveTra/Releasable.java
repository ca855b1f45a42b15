package TelveTra;

/**
 * A settings value that frees what it holds when its owner no longer needs it.
 */
interface Releasable
{
	/**
	 * Any failure reaches the owner as an Exception.
	 */
	void release() throws Exception;
}
