package TelveTra;

/**
 * Where a template's output is cached: the cache file and the key it is filed under, both of
 * which a script may change (or clear with null) while the output is written.
 */
interface TemplateCache
{
	/**
	 * A null clears the cache file; setKey takes null the same way.
	 */
	void setFile(String file);

	void setKey(String key);
}
