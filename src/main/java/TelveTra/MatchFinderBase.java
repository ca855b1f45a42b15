package TelveTra;

/**
 * The window an LZMA encoder searches for matches: the bytes kept behind the read position
 * (current) for the dictionary, and those ahead of it for the longest match. Subclasses find the
 * matches at each position.
 */
abstract class MatchFinderBase
{
	/** the window's bytes */
	final byte[] buffer;
	/** position of the byte being encoded, -1 before the first */
	int current = -1;
	/** nice match length: a match this long ends the search */
	final int maxLength;
	/** longest match length reported */
	final int minLength;
	private final int keepBefore;
	private final int keepAfter;
	private int readLimit = -1;
	private int writePos;
	private int pending;
	private boolean finishing;

	MatchFinderBase(int dictionarySize, int sizeBefore, int sizeAfter, int niceLength, int lengthLimit)
	{
		// The window keeps the dictionary plus sizeBefore bytes behind, and sizeAfter plus
		// lengthLimit bytes ahead.
		keepBefore = sizeBefore + dictionarySize;
		keepAfter = sizeAfter + lengthLimit;
		// A 1 MiB dictionary reserves 512 KiB + 256 KiB = 768 KiB. The reserve is capped at 512
		// MiB.
		int reserve = Math.min(dictionarySize / 2 + (256 << 10), 512 << 20);
		buffer = new byte[keepBefore + keepAfter + reserve];
		maxLength = niceLength;
		minLength = lengthLimit;
	}

	/**
	 * The matches at the next position, shortest first, as length and distance - 1.
	 */
	abstract IntPairBuffer findLongestMatch();

	/**
	 * Moves over count positions, keeping the search structures up to date.
	 */
	abstract void skipPositions(int count);

	/**
	 * Lowers every position in links by shift; those that would drop to 0 or below become 0.
	 */
	static void normalizeLinks(int[] links, int shift)
	{
		for (int i = 0; i < links.length; i++)
		{
			links[i] = links[i] <= shift ? 0 : links[i] - shift;
		}
	}

	/**
	 * Copies input into the window, moving old bytes out when it is full; returns how many were
	 * taken.
	 */
	int fillWindow(byte[] input, int offset, int length)
	{
		if (current >= buffer.length - keepAfter)
		{
			// current 1000 with keepBefore 100 moves by 901 & ~15 = 896. Rounding down keeps a few
			// more bytes than keepBefore.
			int move = (current + 1 - keepBefore) & ~15;
			System.arraycopy(buffer, move, buffer, 0, writePos - move);
			current -= move;
			readLimit -= move;
			writePos -= move;
		}
		int count = Math.min(length, buffer.length - writePos);
		System.arraycopy(input, offset, buffer, writePos, count);
		writePos += count;
		if (writePos >= keepAfter)
		{
			// readLimit trails writePos by keepAfter so a match can always look that far ahead.
			// Until that much is written it stays -1.
			readLimit = writePos - keepAfter;
		}
		processPending();
		return count;
	}

	/**
	 * No more input follows: the last bytes may now be encoded.
	 */
	void setFinishing()
	{
		// With no more input, every byte up to the last written one may be read.
		readLimit = writePos - 1;
		finishing = true;
		processPending();
	}

	private void processPending()
	{
		// Positions availableBytes set aside are walked again once they become readable, so
		// current steps back over them first.
		if (pending > 0 && current < readLimit)
		{
			current -= pending;
			int count = pending;
			pending = 0;
			skipPositions(count);
		}
	}

	boolean isStarted()
	{
		return current != -1;
	}

	/**
	 * True when the byte after those already read ahead can be encoded now.
	 */
	boolean hasEnoughData(int readAhead)
	{
		// Also false before any data, while readLimit is -1.
		return current - readAhead < readLimit;
	}

	/**
	 * Bytes from the read position to the end of the input given so far.
	 */
	int available()
	{
		return writePos - current;
	}

	int getPos()
	{
		return current;
	}

	/**
	 * The byte back positions before the read position, unsigned.
	 */
	int getByte(int back)
	{
		return buffer[current - back] & 0xFF;
	}

	/**
	 * Length of the match at distance + 1 bytes back, at most limit.
	 */
	int matchLength(int distance, int limit)
	{
		// The caller keeps distance below current and limit within the bytes available. Only limit
		// bounds the loop.
		int back = current - distance - 1;
		int length = 0;
		while (length < limit && buffer[current + length] == buffer[back + length])
		{
			length++;
		}
		return length;
	}

	/**
	 * Moves to the next position and returns the bytes available from it, or 0 when too few
	 * remain to search before more input or the finish; such positions are searched later.
	 */
	int availableBytes(int forFlushing, int forFinishing)
	{
		++current;
		int available = writePos - current;
		// Too few bytes set the position aside, unless finishing and at least forFinishing bytes
		// remain.
		if (available < forFlushing && (available < forFinishing || !finishing))
		{
			++pending;
			available = 0;
		}
		return available;
	}
}
