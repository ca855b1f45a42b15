package TelveTra;

/**
 * Describes the group order q = 2^(32 * (wordCount - 1) + topBit) - c for scalar recoding, where
 * c is held as constantLength little-endian 32-bit words (for Ed448: 14 words, top bit 30, so
 * q = 2^446 - c with a 224-bit c).
 */
class TableSetup
{
	final int wordCount;
	final int topBit;
	final int constantLength;
	/**
	 * c as constantLength little-endian words; the array is kept as given, not copied.
	 */
	final int[] constantWords;

	TableSetup(int wordCount, int topBit, int constantLength, int[] constantWords)
	{
		this.wordCount = wordCount;
		this.topBit = topBit;
		this.constantLength = constantLength;
		this.constantWords = constantWords;
	}
}
