package TelveTra;

/**
 * Creates the match finder of an LZMA encoder. Only the binary-tree finder exists, so the finder
 * type is not consulted.
 */
final class MatchWindow
{
	/**
	 * There are no instances; only the static create is used.
	 */
	private MatchWindow()
	{
	}

	static MatchFinderBase create(int dictionarySize, int sizeBefore, int sizeAfter, int niceLength, int lengthLimit,
			int finderType, int depth)
	{
		// finderType is dropped, and depth goes on to MatchFinder.
		return new MatchFinder(dictionarySize, sizeBefore, sizeAfter, niceLength, lengthLimit, depth);
	}
}
