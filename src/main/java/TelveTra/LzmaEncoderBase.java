package TelveTra;

/**
 * LZMA encoder: codes the literals, matches and repeated matches its subclass picks (getOptimum)
 * into a RangeEncoder2, with the same model LzmaDecoder reads. A chunk ends when the range
 * encoder's buffer or the uncompressed size reaches the LZMA2 chunk limits.
 */
abstract class LzmaEncoderBase extends LzmaState
{
	/**
	 * 2 MiB less 273, the longest match length. The check runs before each symbol, so a chunk ends
	 * at 2 MiB at most.
	 */
	static final int CHUNK_UNCOMPRESSED_LIMIT = (2 << 20) - 273;
	/**
	 * This is checked before each symbol, so one last symbol may still go past it.
	 */
	static final int CHUNK_COMPRESSED_LIMIT = (64 << 10) - 26;

	final RangeEncoder2 rc;
	/** the match finder and its window */
	final MatchFinderBase buffer;
	final int niceLen;
	/** bytes found by the match finder but not yet encoded, -1 when none */
	int optimumEnd = -1;
	/** choice of getOptimum: -1 literal, 0..3 repeated distance, distance + 4 new match */
	int backRes;
	private final LiteralEncoder literals;
	private final LengthEncoder matchLen = new LengthEncoder();
	private final LengthEncoder repLen = new LengthEncoder();
	private int uncompressedSize;

	LzmaEncoderBase(RangeEncoder2 rc, MatchFinderBase window, int literalContextBits, int literalPosBits, int posBits,
			int dictSize, int niceLength)
	{
		super(posBits);
		this.rc = rc;
		this.buffer = window;
		this.niceLen = niceLength;
		this.literals = new LiteralEncoder(literalContextBits, literalPosBits);
		reset();
	}

	/**
	 * Picks what to code at the next position and returns its length; backRes tells what it is.
	 */
	abstract int getOptimum();

	@Override
	void reset()
	{
		super.reset();
		literals.reset();
		matchLen.reset();
		repLen.reset();
	}

	IntPairBuffer findMatches()
	{
		// The finder has moved one position ahead of the encoder, so one more byte is waiting to
		// be coded.
		++optimumEnd;
		return buffer.findLongestMatch();
	}

	void skip(int length)
	{
		optimumEnd += length;
		buffer.skipPositions(length);
	}

	int getUncompressedSize()
	{
		return uncompressedSize;
	}

	void resetUncompressedSize()
	{
		uncompressedSize = 0;
	}

	/**
	 * Codes symbols until the chunk is full (true) or the window has no more data to code yet
	 * (false).
	 */
	boolean encodeChunk()
	{
		// The first symbol of a window is coded only once, by encodeFirst.
		if (!buffer.isStarted() && !encodeFirst())
		{
			return false;
		}
		while (uncompressedSize <= CHUNK_UNCOMPRESSED_LIMIT && rc.pendingSize() <= CHUNK_COMPRESSED_LIMIT)
		{
			if (!encodeSymbol())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Codes symbols of a one-piece (LZMA1) stream, with no chunk limits, while the range encoder's
	 * output stays within compressedLimit; false when that limit stopped it before the window's
	 * data was coded.
	 */
	boolean encodeStream(int compressedLimit)
	{
		if (!buffer.isStarted() && !encodeFirst())
		{
			// true here means the limit did not stop coding; it only ran out of data.
			return true;
		}
		while (rc.pendingSize() <= compressedLimit)
		{
			if (!encodeSymbol())
			{
				return true;
			}
		}
		// The output reached compressedLimit before the data ran out, and Core.compress retries
		// with a doubled buffer.
		return false;
	}

	/**
	 * The first byte is always a literal with no previous byte.
	 */
	private boolean encodeFirst()
	{
		if (!buffer.hasEnoughData(0))
		{
			return false;
		}
		skip(1);
		// The flag in isRep0Long is 0 for a literal, coded at state 0 and posState 0.
		rc.encodeBit(isRep0Long[rangeCoder.get()], 0, 0);
		// Subcoder 0 is used because there is no previous byte and the position is 0.
		literals.encode(0);
		// skip(1) raised optimumEnd from -1 to 0, and coding that byte lowers it back.
		--optimumEnd;
		++uncompressedSize;
		return true;
	}

	private boolean encodeSymbol()
	{
		if (!buffer.hasEnoughData(optimumEnd + 1))
		{
			return false;
		}
		int length = getOptimum();
		// posState is taken from the position of the symbol's first byte. With pb 2, mask 3,
		// position 6 gives 2.
		int posState = (buffer.getPos() - optimumEnd) & mask;
		if (backRes == -1)
		{
			rc.encodeBit(isRep0Long[rangeCoder.get()], posState, 0);
			literals.encode(literals.subCoderIndex(buffer.getByte(1 + optimumEnd), buffer.getPos() - optimumEnd));
		}
		else
		{
			rc.encodeBit(isRep0Long[rangeCoder.get()], posState, 1);
			if (backRes < 4)
			{
				rc.encodeBit(isMatch, rangeCoder.get(), 1);
				encodeRep(backRes, length, posState);
			}
			else
			{
				rc.encodeBit(isMatch, rangeCoder.get(), 0);
				encodeMatch(backRes - 4, length, posState);
			}
		}
		// The bytes just coded are no longer waiting, so optimumEnd goes back by length.
		optimumEnd -= length;
		uncompressedSize += length;
		return true;
	}

	private void encodeMatch(int distance, int length, int posState)
	{
		rangeCoder.updateMatch();
		matchLen.encode(length, posState);
		// Distances 0 to 3 are their own slot. distSlot is only used from 4 up, where top - 1 is
		// at least 1.
		int slot = distance < 4 ? distance : distSlot(distance);
		rc.encodeBitTree(posSlot[lenToPosState(length)], slot);
		if (slot >= 4)
		{
			int footerBits = (slot >>> 1) - 1;
			// Distance 5 gives slot 4, footerBits 1 and reduced 5 - 4 = 1. Distance 6 gives slot 5
			// and reduced 6 - 6 = 0.
			int reduced = distance - ((2 | (slot & 1)) << footerBits);
			// Slots 4 to 13 code all footer bits in per-slot trees. Higher slots code direct bits,
			// then the low 4 bits through alignBits.
			if (slot < 14)
			{
				rc.encodeReverseBitTree(posDecoders[slot - 4], reduced);
			}
			else
			{
				rc.encodeDirectBits(reduced >>> 4, footerBits - 4);
				rc.encodeReverseBitTree(alignBits, reduced & 15);
			}
		}
		// A new match becomes reps[0] and the oldest distance, reps[3], is dropped.
		reps[3] = reps[2];
		reps[2] = reps[1];
		reps[1] = reps[0];
		reps[0] = distance;
	}

	private static int distSlot(int distance)
	{
		int top = 31 - Integer.numberOfLeadingZeros(distance);
		return (top << 1) + ((distance >>> (top - 1)) & 1);
	}

	private void encodeRep(int rep, int length, int posState)
	{
		int state = rangeCoder.get();
		if (rep == 0)
		{
			rc.encodeBit(isRepG0, state, 0);
			// rep0 with length 1 is a short rep, with no length coded.
			rc.encodeBit(isRepShort[state], posState, length == 1 ? 0 : 1);
		}
		else
		{
			// The rep used moves to reps[0]. The ones before it shift down one place and the rest
			// keep their places.
			int distance = reps[rep];
			rc.encodeBit(isRepG0, state, 1);
			if (rep == 1)
			{
				rc.encodeBit(isRepG1, state, 0);
			}
			else
			{
				rc.encodeBit(isRepG1, state, 1);
				rc.encodeBit(isRepG2, state, rep - 2);
				if (rep == 3)
				{
					reps[3] = reps[2];
				}
				reps[2] = reps[1];
			}
			reps[1] = reps[0];
			reps[0] = distance;
		}
		if (length == 1)
		{
			rangeCoder.updateShortRep();
		}
		else
		{
			repLen.encode(length, posState);
			rangeCoder.updateLongRep();
		}
	}

	private final class LiteralEncoder extends LzmaState.LiteralDecoder
	{
		private final LiteralProbs[] subcoders;

		LiteralEncoder(int contextBits, int posBits)
		{
			super(contextBits, posBits);
			subcoders = new LiteralProbs[1 << (contextBits + posBits)];
			for (int i = 0; i < subcoders.length; i++)
			{
				subcoders[i] = new LiteralProbs();
			}
		}

		void reset()
		{
			for (LiteralProbs subcoder : subcoders)
			{
				subcoder.reset();
			}
		}

		/**
		 * Codes the byte at the read position; after a match, the byte at distance reps[0] is
		 * the context while the bits agree with it.
		 */
		void encode(int index)
		{
			short[] probs = subcoders[index].probs;
			// The 0x100 marker reaches bit 16 after eight shifts, so exactly eight bits are coded,
			// high bit first.
			int symbol = buffer.getByte(optimumEnd) | 0x100;
			if (rangeCoder.isLiteral())
			{
				do
				{
					rc.encodeBit(probs, symbol >>> 8, (symbol >>> 7) & 1);
					symbol <<= 1;
				}
				while (symbol < 0x10000);
			}
			else
			{
				// The byte at distance reps[0] + 1 back from the literal serves as the match byte.
				int matchByte = buffer.getByte(reps[0] + 1 + optimumEnd);
				int offset = 0x100;
				do
				{
					matchByte <<= 1;
					int matchBit = matchByte & offset;
					rc.encodeBit(probs, offset + matchBit + (symbol >>> 8), (symbol >>> 7) & 1);
					symbol <<= 1;
					// Once a bit differs from the match byte, offset becomes 0 and the rest use
					// the plain literal probabilities.
					offset &= ~(matchByte ^ symbol);
				}
				while (symbol < 0x10000);
			}
			rangeCoder.updateLiteral();
		}
	}

	private final class LengthEncoder extends LzmaState.LenDecoder
	{
		void encode(int length, int posState)
		{
			// Length 20 becomes 18, then 10, and is coded as high index 2. Length 5 is coded as
			// low index 3.
			length -= MATCH_LEN_MIN;
			if (length < 8)
			{
				rc.encodeBit(choice, 0, 0);
				rc.encodeBitTree(low[posState], length);
				return;
			}
			rc.encodeBit(choice, 0, 1);
			length -= 8;
			if (length < 8)
			{
				rc.encodeBit(choice, 1, 0);
				rc.encodeBitTree(mid[posState], length);
			}
			else
			{
				rc.encodeBit(choice, 1, 1);
				rc.encodeBitTree(high, length - 8);
			}
		}
	}
}
