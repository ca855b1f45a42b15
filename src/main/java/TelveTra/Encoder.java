package TelveTra;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * Writes bzip2 data: the bytes are run-length coded into blocks, and each block goes through the
 * Burrows-Wheeler transform, move-to-front and Huffman coding. The output goes to the stream and,
 * when there is one, to the options' addData. With a known size the block size is the smallest
 * that holds the data, otherwise 900 KB.
 */
class Encoder
{
	private static final int[] CRC_TABLE = new int[256];

	static
	{
		for (int i = 0; i < 256; i++)
		{
			// This is the CRC-32 polynomial processed most significant bit first, as bzip2 checks
			// bytes.
			int c = i << 24;
			for (int k = 0; k < 8; k++)
			{
				c = (c & 0x80000000) != 0 ? (c << 1) ^ 0x04C11DB7 : c << 1;
			}
			CRC_TABLE[i] = c;
		}
	}

	private final OutputStream stream;
	private final ArchiveOptions opts;
	private final int level;
	private final byte[] block;
	private final int blockLimit;
	private int blockLength;
	/**
	 * The block CRC starts as all ones and is inverted when the block ends.
	 */
	private int blockCrc = 0xFFFFFFFF;
	private int combinedCrc;
	/**
	 * -1 matches no byte, so the first byte always starts a run.
	 */
	private int runByte = -1;
	private int runLength;
	private long bits;
	private int bitCount;
	private final byte[] out = new byte[4096];
	private int outLength;

	Encoder(OutputStream stream, ArchiveOptions opts, long size)
	{
		this.stream = stream;
		this.opts = opts;
		// The level is the size in 100 000-byte steps, rounded up and clamped to 1..9. For example
		// 250 000 gives 3, 0 gives 1, and an unknown (negative) size gives 9.
		this.level = size < 0 ? 9 : (int) Math.max(1, Math.min(9, (size + 99999) / 100000));
		this.blockLimit = level * 100000 - 19;
		// endRun writes at most five bytes and writes out the block first if they would pass
		// blockLimit.
		this.block = new byte[blockLimit + 5];
	}

	/**
	 * Writes the stream header.
	 */
	void begin() throws IOException
	{
		writeBits(8, 'B');
		writeBits(8, 'Z');
		writeBits(8, 'h');
		// The level digit is '1' to '9', matching the block size.
		writeBits(8, '0' + level);
	}

	void write(byte[] data, int offset, int length) throws IOException
	{
		for (int i = offset; i < offset + length; i++)
		{
			int b = data[i] & 0xFF;
			// Runs stop at 255 so the extra count, runLength - 4, fits in one byte.
			if (b == runByte && runLength < 255)
			{
				runLength++;
			}
			else
			{
				endRun();
				runByte = b;
				runLength = 1;
			}
		}
	}

	/**
	 * Writes the last block and the stream trailer with the combined CRC.
	 */
	void finish() throws IOException
	{
		// The pending run must enter the block before the last block is written.
		endRun();
		// Empty input writes no block, only the header and trailer.
		if (blockLength > 0)
		{
			writeBlock();
		}
		// This is the end-of-stream marker the bzip2 format requires, followed by the combined
		// CRC.
		writeBits(24, 0x177245);
		writeBits(24, 0x385090);
		writeBits(32, combinedCrc);
		if (bitCount > 0)
		{
			// The last byte is padded with zero bits.
			writeBits(8 - bitCount, 0);
		}
		flushOut();
	}

	/**
	 * A run of 1 to 3 bytes is stored as is, a longer one as four bytes and the extra count.
	 */
	private void endRun() throws IOException
	{
		if (runLength == 0)
		{
			return;
		}
		// The block is written first when up to five more bytes might not fit.
		if (blockLength + 5 > blockLimit)
		{
			writeBlock();
		}
		for (int i = 0; i < runLength; i++)
		{
			// The CRC covers the original bytes, every byte of the run, not its coded form.
			blockCrc = (blockCrc << 8) ^ CRC_TABLE[((blockCrc >>> 24) ^ runByte) & 0xFF];
		}
		// For example a run of 7 is stored as four copies and then 3; a run of 4 is stored as four
		// copies and then 0.
		int copies = Math.min(runLength, 4);
		for (int i = 0; i < copies; i++)
		{
			block[blockLength++] = (byte) runByte;
		}
		if (runLength >= 4)
		{
			block[blockLength++] = (byte) (runLength - 4);
		}
		runLength = 0;
	}

	private void writeBlock() throws IOException
	{
		int n = blockLength;
		int crc = ~blockCrc;
		// The combined CRC is rotated left by one bit, then XORed with each block CRC in order.
		combinedCrc = ((combinedCrc << 1) | (combinedCrc >>> 31)) ^ crc;

		int[] order = sortRotations(block, n);
		int origin = 0;
		byte[] last = new byte[n];
		boolean[] used = new boolean[256];
		for (int i = 0; i < n; i++)
		{
			if (order[i] == 0)
			{
				// The row where the unrotated block lands; the decoder needs it to undo the
				// transform.
				origin = i;
			}
			// The last column of the sorted rotations is the byte before each start position.
			last[i] = block[(order[i] + n - 1) % n];
			used[last[i] & 0xFF] = true;
		}

		// move-to-front over the bytes in use, with zero runs as RUNA/RUNB
		int[] index = new int[256];
		byte[] front = new byte[256];
		int inUse = 0;
		for (int b = 0; b < 256; b++)
		{
			if (used[b])
			{
				index[b] = inUse;
				// front lists the used bytes in ascending order, the starting move-to-front list.
				front[inUse++] = (byte) b;
			}
		}
		// The alphabet is RUNA, RUNB, positions 1..inUse-1 as symbols 2..inUse, and end-of-block
		// as inUse+1.
		int alphaSize = inUse + 2;
		// The worst-case room needed for the symbols.
		int[] symbols = new int[n * 2 + 2];
		int count = 0;
		int zeros = 0;
		for (int i = 0; i < n; i++)
		{
			int b = last[i] & 0xFF;
			int pos = 0;
			while ((front[pos] & 0xFF) != b)
			{
				pos++;
			}
			System.arraycopy(front, 0, front, 1, pos);
			front[0] = (byte) b;
			if (pos == 0)
			{
				zeros++;
				continue;
			}
			count = putZeroRun(symbols, count, zeros);
			zeros = 0;
			// Position pos is written as pos + 1, because symbols 0 and 1 are RUNA and RUNB.
			symbols[count++] = pos + 1;
		}
		count = putZeroRun(symbols, count, zeros);
		// This is the end-of-block symbol.
		symbols[count++] = alphaSize - 1;

		int[] freq = new int[alphaSize];
		for (int i = 0; i < count; i++)
		{
			freq[symbols[i]]++;
		}
		// Code lengths are capped at 17; the format allows up to 20.
		int[] lengths = codeLengths(freq, 17);
		int[] codes = new int[alphaSize];
		int next = 0;
		// These are canonical codes: shorter lengths first, then symbol order within a length.
		for (int len = 1; len <= 20; len++)
		{
			for (int s = 0; s < alphaSize; s++)
			{
				if (lengths[s] == len)
				{
					codes[s] = next++;
				}
			}
			next <<= 1;
		}

		// Block header marker, then the block CRC, a zero randomised bit, and the 24-bit origin.
		writeBits(24, 0x314159);
		writeBits(24, 0x265359);
		writeBits(32, crc);
		writeBits(1, 0);
		writeBits(24, origin);
		int ranges = 0;
		// One bit marks each range of 16 byte values that holds any used byte.
		for (int r = 0; r < 16; r++)
		{
			for (int b = 0; b < 16; b++)
			{
				if (used[r * 16 + b])
				{
					ranges |= 0x8000 >>> r;
				}
			}
		}
		writeBits(16, ranges);
		for (int r = 0; r < 16; r++)
		{
			if ((ranges & (0x8000 >>> r)) != 0)
			{
				int map = 0;
				for (int b = 0; b < 16; b++)
				{
					if (used[r * 16 + b])
					{
						map |= 0x8000 >>> b;
					}
				}
				writeBits(16, map);
			}
		}
		// two identical tables (the least the format allows), every group of 50 uses the first
		int groups = (count + 49) / 50;
		writeBits(3, 2);
		writeBits(15, groups);
		for (int i = 0; i < groups; i++)
		{
			writeBits(1, 0);
		}
		for (int table = 0; table < 2; table++)
		{
			// Lengths are delta-coded: a 5-bit start, then "10" adds one and "11" subtracts one,
			// and a 0 bit ends each symbol.
			int current = lengths[0];
			writeBits(5, current);
			for (int s = 0; s < alphaSize; s++)
			{
				while (current < lengths[s])
				{
					writeBits(2, 2);
					current++;
				}
				while (current > lengths[s])
				{
					writeBits(2, 3);
					current--;
				}
				writeBits(1, 0);
			}
		}
		for (int i = 0; i < count; i++)
		{
			writeBits(lengths[symbols[i]], codes[symbols[i]]);
		}

		// The block and its CRC are reset for the next block.
		blockLength = 0;
		blockCrc = 0xFFFFFFFF;
	}

	/**
	 * A run of zeros written as its length in bijective base 2: RUNA (0) is 1, RUNB (1) is 2.
	 */
	private static int putZeroRun(int[] symbols, int count, int zeros)
	{
		if (zeros > 0)
		{
			// For example 5 zeros give RUNA, RUNB (1 + 4); 3 zeros give RUNA, RUNA (1 + 2); 2
			// zeros give RUNB.
			int pending = zeros - 1;
			while (true)
			{
				symbols[count++] = (pending & 1) == 0 ? 0 : 1;
				if (pending < 2)
				{
					break;
				}
				pending = (pending - 2) >> 1;
			}
		}
		return count;
	}

	/**
	 * Huffman code lengths for the frequencies (a missing symbol counts once), halving the
	 * frequencies until no code is longer than maxLength.
	 */
	private static int[] codeLengths(int[] freq, int maxLength)
	{
		int size = freq.length;
		long[] weights = new long[size];
		for (int i = 0; i < size; i++)
		{
			// Absent symbols get weight 1, so every symbol in the alphabet gets a code.
			weights[i] = Math.max(freq[i], 1);
		}
		while (true)
		{
			int[] parent = new int[size * 2];
			long[] weight = Arrays.copyOf(weights, size * 2);
			// Ties are broken by index, so the same frequencies always give the same lengths.
			PriorityQueue<Integer> queue = new PriorityQueue<>((a, b) -> weight[a] != weight[b] ? Long.compare(weight[a], weight[b]) : a - b);
			for (int i = 0; i < size; i++)
			{
				queue.add(i);
			}
			int nodes = size;
			while (queue.size() > 1)
			{
				int a = queue.poll();
				int b = queue.poll();
				weight[nodes] = weight[a] + weight[b];
				parent[a] = nodes;
				parent[b] = nodes;
				queue.add(nodes++);
			}
			int root = nodes - 1;
			int[] lengths = new int[size];
			boolean fits = true;
			for (int i = 0; i < size; i++)
			{
				int len = 0;
				for (int node = i; node != root; node = parent[node])
				{
					len++;
				}
				// The length is at least 1, even for a lone symbol at the root.
				lengths[i] = Math.max(len, 1);
				fits &= lengths[i] <= maxLength;
			}
			if (fits)
			{
				return lengths;
			}
			for (int i = 0; i < size; i++)
			{
				// Halving evens out the weights and flattens the tree; the added 1 keeps every
				// weight positive.
				weights[i] = 1 + weights[i] / 2;
			}
		}
	}

	/**
	 * The start positions of the block's rotations in sorted order, by doubling the compared
	 * prefix until all ranks differ.
	 */
	private static int[] sortRotations(byte[] data, int n)
	{
		int[] rank = new int[n];
		for (int i = 0; i < n; i++)
		{
			rank[i] = data[i] & 0xFF;
		}
		long[] keys = new long[n];
		int[] order = new int[n];
		for (int k = 1; ; k <<= 1)
		{
			for (int i = 0; i < n; i++)
			{
				// The key packs the rank at bit 42, the rank k ahead at bit 21, and the index in
				// the low 21 bits. This holds only while n and the ranks stay below 2^21, as
				// blocks below 900 000 bytes do.
				keys[i] = ((long) rank[i] << 42) | ((long) rank[(int) ((i + (long) k) % n)] << 21) | i;
			}
			Arrays.sort(keys);
			int[] next = new int[n];
			int distinct = 0;
			for (int j = 0; j < n; j++)
			{
				order[j] = (int) (keys[j] & 0x1FFFFF);
				// The rank changes when the pair of ranks differs from the previous key's pair.
				if (j > 0 && (keys[j] >>> 21) != (keys[j - 1] >>> 21))
				{
					distinct++;
				}
				next[order[j]] = distinct;
			}
			rank = next;
			// A repeating block such as "abab" never gets all ranks distinct, so k >= n ends the
			// loop and equal rotations stay in index order.
			if (distinct == n - 1 || k >= n)
			{
				return order;
			}
		}
	}

	private void writeBits(int count, int value) throws IOException
	{
		// Only the low count bits of value are kept; at most 39 bits are pending, which fits in a
		// long.
		bits = (bits << count) | (value & ((1L << count) - 1));
		bitCount += count;
		while (bitCount >= 8)
		{
			bitCount -= 8;
			// Full bytes are taken from the top of the pending bits.
			out[outLength++] = (byte) (bits >>> bitCount);
			if (outLength == out.length)
			{
				flushOut();
			}
		}
	}

	private void flushOut() throws IOException
	{
		if (outLength > 0)
		{
			// The stream may be null; then the data only goes to opts.
			if (stream != null)
			{
				stream.write(out, 0, outLength);
			}
			if (opts != null)
			{
				opts.addData(out, 0, outLength);
			}
			outLength = 0;
		}
	}
}
