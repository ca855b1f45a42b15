package TelveTra;

/**
 * Bytes read from a buffer: the unread ones lie between getPosition() and getLimit() of
 * getBuffer().
 */
interface ByteSource
{
	byte[] getBuffer();

	int getPosition();

	int getLimit();

	/**
	 * Copies up to length unread bytes into target and returns how many, -1 when none are left.
	 */
	int read(byte[] target, int offset, int length);
}
