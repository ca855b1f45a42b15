package TelveTra;

/**
 * The model an LZMA coder keeps: the state machine, the four most recent distances and the
 * probability tables of the match flags, distances and lengths.
 */
abstract class LzmaState
{
	static final int STATES = 12;
	static final int POS_STATES_MAX = 1 << 4;
	static final int DIST_STATES = 4;
	static final int MATCH_LEN_MIN = 2;

	final int mask;
	final int[] reps = new int[4];
	final State rangeCoder = new State();

	/** is-match flag per state and position state */
	final short[][] isRep0Long = new short[STATES][POS_STATES_MAX];
	/** is-rep flag per state */
	final short[] isMatch = new short[STATES];
	final short[] isRepG0 = new short[STATES];
	final short[] isRepG1 = new short[STATES];
	final short[] isRepG2 = new short[STATES];
	/** rep0-long flag per state and position state */
	final short[][] isRepShort = new short[STATES][POS_STATES_MAX];
	final short[][] posSlot = new short[DIST_STATES][1 << 6];
	/**
	 * Sizes follow footerBits = (slot >>> 1) - 1: slots 4 and 5 have one bit (2 entries), and
	 * slots 12 and 13 have five bits (32 entries).
	 */
	final short[][] posDecoders = {new short[2], new short[2], new short[4], new short[4], new short[8], new short[8],
			new short[16], new short[16], new short[32], new short[32]};
	/**
	 * Holds the four align bits of distances in slot 14 and up.
	 */
	final short[] alignBits = new short[1 << 4];

	LzmaState(int posBits)
	{
		// posBits 2 gives mask 3, which is four position states.
		mask = (1 << posBits) - 1;
	}

	/**
	 * The distance model used for a match of the given length: lengths 2 to 4 have their own,
	 * longer ones share the last.
	 */
	static int lenToPosState(int length)
	{
		// Length 2 gives 0, length 4 gives 2, and lengths 5 to 273 give 3.
		return length < DIST_STATES + MATCH_LEN_MIN ? length - MATCH_LEN_MIN : DIST_STATES - 1;
	}

	void reset()
	{
		// All four recent distances restart at 0, as the decoder's do.
		reps[0] = 0;
		reps[1] = 0;
		reps[2] = 0;
		reps[3] = 0;
		rangeCoder.reset();
		for (int i = 0; i < STATES; i++)
		{
			RangeCoderBase.initProbs(isRep0Long[i]);
			RangeCoderBase.initProbs(isRepShort[i]);
		}
		RangeCoderBase.initProbs(isMatch);
		RangeCoderBase.initProbs(isRepG0);
		RangeCoderBase.initProbs(isRepG1);
		RangeCoderBase.initProbs(isRepG2);
		for (short[] probs : posSlot)
		{
			RangeCoderBase.initProbs(probs);
		}
		for (short[] probs : posDecoders)
		{
			RangeCoderBase.initProbs(probs);
		}
		RangeCoderBase.initProbs(alignBits);
	}

	/**
	 * The LZMA state machine: 7 states after a literal, 5 after a match or rep.
	 */
	static final class State
	{
		private static final int LIT_STATES = 7;
		private int state;

		void reset()
		{
			state = 0;
		}

		int get()
		{
			return state;
		}

		boolean isLiteral()
		{
			return state < LIT_STATES;
		}

		void updateLiteral()
		{
			// States 0 to 3 become 0, 4 to 9 drop by 3 and 10 to 11 drop by 6. A literal after a
			// match moves state 7 to 4.
			if (state <= 3)
			{
				state = 0;
			}
			else if (state <= 9)
			{
				state -= 3;
			}
			else
			{
				state -= 6;
			}
		}

		void updateMatch()
		{
			// A match after a literal gives 7, and after a match or rep it gives 10.
			state = state < LIT_STATES ? 7 : 10;
		}

		void updateLongRep()
		{
			state = state < LIT_STATES ? 8 : 11;
		}

		void updateShortRep()
		{
			state = state < LIT_STATES ? 9 : 11;
		}
	}

	/**
	 * Picks the literal model from the previous byte's high bits and the position's low bits.
	 */
	abstract static class LiteralDecoder
	{
		private final int contextBits;
		private final int posMask;

		LiteralDecoder(int contextBits, int posBits)
		{
			this.contextBits = contextBits;
			this.posMask = (1 << posBits) - 1;
		}

		final int subCoderIndex(int previousByte, int position)
		{
			// With lc 3, previous byte 0xE5 gives 0xE5 >> 5 = 7. With lp 0 the index is 7, out of
			// 1 << (3 + 0) = 8 subcoders.
			int low = previousByte >> (8 - contextBits);
			int high = (position & posMask) << contextBits;
			return low + high;
		}

		static class LiteralProbs
		{
			/**
			 * 0x300 holds the plain tree and the two match-byte halves. offset + matchBit +
			 * (symbol >>> 8) stays below 0x300.
			 */
			final short[] probs = new short[0x300];

			void reset()
			{
				RangeCoderBase.initProbs(probs);
			}
		}
	}

	/**
	 * Length model: a choice of low (2-9), mid (10-17) or high (18-273) lengths.
	 */
	static class LenDecoder
	{
		final short[] choice = new short[2];
		final short[][] low = new short[POS_STATES_MAX][8];
		final short[][] mid = new short[POS_STATES_MAX][8];
		/**
		 * 256 entries cover the 8-bit tree of lengths 18 to 273.
		 */
		final short[] high = new short[256];

		void reset()
		{
			RangeCoderBase.initProbs(choice);
			for (int i = 0; i < POS_STATES_MAX; i++)
			{
				RangeCoderBase.initProbs(low[i]);
				RangeCoderBase.initProbs(mid[i]);
			}
			RangeCoderBase.initProbs(high);
		}
	}
}
