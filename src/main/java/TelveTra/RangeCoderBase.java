package TelveTra;

/**
 * Constants and probability setup shared by the LZMA range encoder and decoder: 11-bit
 * probabilities that start at one half.
 */
abstract class RangeCoderBase
{
	static final int SHIFT_BITS = 8;
	static final int TOP_MASK = 0xFF000000;
	static final int BIT_MODEL_TOTAL_BITS = 11;
	static final int BIT_MODEL_TOTAL = 1 << BIT_MODEL_TOTAL_BITS;
	/**
	 * PROB_INIT is (1 << 11) / 2 = 1024 of 2048, so a bit starts equally likely to be 0 or 1.
	 */
	static final short PROB_INIT = (short) (BIT_MODEL_TOTAL / 2);
	static final int MOVE_BITS = 5;

	static void initProbs(short[] probs)
	{
		java.util.Arrays.fill(probs, PROB_INIT);
	}
}
