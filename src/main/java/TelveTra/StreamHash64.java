/*
 * Incremental seeded 64-bit hash over byte streams. update feeds full 32-byte blocks into four
 * lane accumulators and keeps leftover bytes in a buffer; digest folds the lanes and the buffered
 * tail into one value without changing state, so more updates may follow. reset returns to the
 * seeded start.
 */
package TelveTra;

final class StreamHash64
{
	private final byte[] buffer = new byte[32];

	private final long seed;

	/**
	 * Counts only bytes consumed as full 32-byte blocks; buffered bytes are added at digest time.
	 */
	private int totalLength;

	private int bufferLength;

	private long v1;

	private long v2;

	private long v3;

	private long v4;

	public StreamHash64(long seed)
	{
		this.seed = seed;
		reset();
	}

	public void reset()
	{
		v1 = seed + -7046029288634856825L + -4417276706812531889L;
		v2 = seed + -4417276706812531889L;
		v3 = seed;
		v4 = seed - -7046029288634856825L;
		bufferLength = 0;
		totalLength = 0;
	}

	public void update(byte[] data, int offset, int length)
	{
		if (length <= 0)
			return;
		int count;

		// First top up a partial buffer; e.g. with 20 buffered and 50 new bytes, 12 fill and flush
		// the buffer, 32 go straight through processBlocks, and the last 6 are buffered.
		if (bufferLength > 0)
		{
			count = min(32 - bufferLength, length);

			System.arraycopy(data, offset, buffer, bufferLength, count);

			bufferLength += count;
			offset += count;
			length -= count;

			if (bufferLength == 32)
			{
				processBlocks(buffer, 0, bufferLength);

				bufferLength = 0;
			}
		}

		if (length >= 32)
		{
			count = processBlocks(data, offset, length);

			offset += count;
			length -= count;
		}

		// Reached only with bufferLength 0, since a buffer left unfilled above means all input was
		// already absorbed.
		if (length > 0)
		{
			System.arraycopy(data, offset, buffer, 0, length);
			bufferLength = length;
		}
	}

	public long digest()
	{
		long hash;

		// A nonzero count means at least one full block ran, so the lanes carry data; shorter
		// input starts from the seed alone.
		if (totalLength > 0)
		{
			long r1 = rotateLeft(v1, 1);
			long r2 = rotateLeft(v2, 7);
			long r3 = rotateLeft(v3, 12);
			long r4 = rotateLeft(v4, 18);

			hash = r1 + r2 + r3 + r4;
			hash = hash ^ mixRound(0, v1);
			hash = hash * -7046029288634856825L + -8796714831421723037L;
			hash = hash ^ mixRound(0, v2);
			hash = hash * -7046029288634856825L + -8796714831421723037L;
			hash = hash ^ mixRound(0, v3);
			hash = hash * -7046029288634856825L + -8796714831421723037L;
			hash = hash ^ mixRound(0, v4);
			hash = hash * -7046029288634856825L + -8796714831421723037L;
		}
		else
		{
			hash = seed + 0x27D4EB2F165667C5L;
		}

		hash += totalLength + bufferLength;

		int position;

		// The tail is consumed in 8-byte, then 4-byte, then single-byte steps; e.g. 13 buffered
		// bytes take one of each.
		for (position = 0; position <= bufferLength - 8; position += 8)
		{
			hash = hash ^ mixRound(0, readLong(buffer, position));
			hash = rotateLeft(hash, 27);
			hash = hash * -7046029288634856825L + -8796714831421723037L;
		}

		for (; position <= bufferLength - 4; position += 4)
		{
			hash = hash ^ (readInt(buffer, position) & 4294967295L) * -7046029288634856825L;
			hash = rotateLeft(hash, 23);
			hash = hash * -4417276706812531889L + 0x165667B19E3779F9L;
		}

		for (; position < bufferLength; ++position)
		{
			hash = hash ^ (buffer[position] & 255L) * 0x27D4EB2F165667C5L;
			hash = rotateLeft(hash, 11);
			hash = hash * -7046029288634856825L;
		}

		hash = hash ^ hash >>> 33;
		hash = hash * -4417276706812531889L;
		hash = hash ^ hash >>> 29;
		hash = hash * 0x165667B19E3779F9L;
		hash = hash ^ hash >>> 32;

		return hash;
	}

	/**
	 * Consumes as many whole 32-byte blocks as fit and returns that byte count, adding it to
	 * totalLength; e.g. 70 bytes gives 64.
	 */
	private int processBlocks(byte[] data, int offset, int length)
	{
		int remaining;

		for (remaining = length; remaining >= 32; remaining -= 32)
		{
			v1 = mixRound(v1, readLong(data, offset));
			v2 = mixRound(v2, readLong(data, offset + 8));
			v3 = mixRound(v3, readLong(data, offset + 16));
			v4 = mixRound(v4, readLong(data, offset + 24));
			offset += 32;
		}

		remaining = length - remaining;
		totalLength += remaining;

		return remaining;
	}

	private long mixRound(long accumulator, long input)
	{
		accumulator += input * -4417276706812531889L;
		accumulator = rotateLeft(accumulator, 31);
		accumulator *= -7046029288634856825L;

		return accumulator;
	}

	private int min(int first, int second)
	{
		return first <= second ? first : second;
	}

	private long rotateLeft(long value, int distance)
	{
		// Java masks a long shift count to six bits, so shifting by -distance equals shifting by
		// 64 - distance.
		return value << distance | value >>> (-distance);
	}

	private long readLong(byte[] data, int offset)
	{
		// Reads little-endian: the byte at offset is the lowest.
		long value = 0L;

		for (int i = 0; i < 8; ++i)
			value |= (data[offset + i] & 255L) << (8 * i);

		return value;
	}

	private int readInt(byte[] data, int offset)
	{
		long value = 0L;

		for (int i = 0; i < 4; ++i)
			value |= (data[offset + i] & 255L) << (8 * i);

		return (int)(value & 4294967295L);
	}
}
