package TelveTra;

/**
 * Supplies the content that a CMS structure encapsulates.
 */
interface ContentSource
{
	/**
	 * The bytes the structure wraps.
	 */
	byte[] getContent();
}
