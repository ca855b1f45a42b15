/*
 * Gives the decoded bytes of one Zstd frame as an InputStream. Each read serves bytes from the
 * FrameDecoder's window between blockStart and blockEnd, and calls decodeBlock only once those
 * bytes are used up, until the last block has been decoded. decodeBlock reads a three-byte header
 * through BlockInput, then copies a raw block, fills an RLE block or decodes a compressed one. A
 * compressed block is decoded as a literals section followed by sequences that copy literals and
 * earlier window bytes. The window, the three repeat offsets and the current Huffman and FSE
 * tables carry over from block to block, so blocks must be decoded in order, with reset called
 * before each new frame.
 */
package TelveTra;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The decoded bytes of one Zstd frame (RFC 8878), block by block. The FrameDecoder reads each
 * block from its BlockInput and decodes raw, RLE and compressed blocks; compressed blocks use
 * HuffmanDecoder for the literals and FiniteStateEntropyDecoder for the sequences.
 */
class ZstdBlockStream extends InputStream
{
	/**
	 * 128 KiB (131072). It bounds the literal buffer, the spare room kept at the end of the window
	 * and the output of any single compressed block.
	 */
	private static final int MAX_BLOCK_SIZE = 128 * 1024;

	private final FrameDecoder decoder;
	/**
	 * The part of decoder.window that has not yet been returned to the caller: [position, limit).
	 */
	private int position;
	private int limit;

	ZstdBlockStream(FrameDecoder decoder)
	{
		this.decoder = decoder;
		// A freshly reset decoder has blockStart and blockEnd at 0, so the first read calls
		// decodeBlock.
		this.position = decoder.blockStart;
		this.limit = decoder.blockEnd;
	}

	@Override
	public int read() throws IOException
	{
		byte[] one = new byte[1];
		// Masking to 0..255 keeps a decoded 0xFF byte from looking like the -1 end marker.
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
	}

	@Override
	public int read(byte[] data, int offset, int len) throws IOException
	{
		// A zero-length request returns 0 without decoding, as the InputStream contract expects.
		if (len == 0)
		{
			return 0;
		}
		// Empty blocks are passed over, so -1 comes only after the last block.
		while (position >= limit)
		{
			if (decoder.finished)
			{
				return -1;
			}
			decoder.decodeBlock();
			position = decoder.blockStart;
			limit = decoder.blockEnd;
		}
		// A single call returns bytes from one block at most, even when len is larger.
		int count = Math.min(len, limit - position);
		System.arraycopy(decoder.window, position, data, offset, count);
		position += count;
		return count;
	}

	@Override
	public int available()
	{
		// Counts only the undelivered bytes of the current block, so 0 here does not mean the
		// frame has ended.
		return limit - position;
	}

	/**
	 * The compressed input of a frame: reads exactly the bytes of each block from the source, so
	 * that the frame's checksum and the next frame follow in the source.
	 */
	static class BlockInput
	{
		private final InputStream source;
		final byte[] block;
		/**
		 * A one-byte scratch array supplied by the caller, used by readByte.
		 */
		private final byte[] single;

		BlockInput(InputStream source, int bufferSize, byte[] single)
		{
			this.source = source;
			this.block = new byte[bufferSize];
			this.single = single;
		}

		int readByte() throws IOException
		{
			readFully(single, 0, 1);
			return single[0] & 0xFF;
		}

		/**
		 * Loops because a single source read may return fewer bytes than asked for. Running out of
		 * input is an EOFException, never a short result.
		 */
		void readFully(byte[] target, int offset, int length) throws IOException
		{
			while (length > 0)
			{
				int count = source.read(target, offset, length);
				if (count < 0)
				{
					throw new EOFException("Unable to decode z-standard block, unexpected end of stream");
				}
				offset += count;
				length -= count;
			}
		}
	}

	/**
	 * Decodes the blocks of one frame into a window that keeps the history back-references need.
	 * It is reused across frames; reset starts a new frame.
	 */
	static class FrameDecoder
	{
		/**
		 * A literal-length code selects a base and a count of extra bits. Code 16 covers 16 to 17
		 * with one bit, and code 35 covers 65536 and up with 16 bits.
		 */
		private static final int[] LL_BASE = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 20, 22, 24,
				28, 32, 40, 48, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536};
		private static final int[] LL_BITS = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 3, 4,
				6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
		/**
		 * Filled in the static block. Codes 0 to 31 give 3 to 34, and each later base is the
		 * previous base plus 2 to the previous bit count: code 32 gives 35, code 33 gives 37 and
		 * code 37 gives 47.
		 */
		private static final int[] ML_BASE = new int[53];
		private static final int[] ML_BITS = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
		/**
		 * Predefined distributions for table mode 0, with logs 6, 6 and 5. A -1 marks a
		 * low-probability symbol that gets one state at the top of the table.
		 */
		private static final short[] LL_DEFAULT = {4, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,
				2, 2, 3, 2, 1, 1, 1, 1, 1, -1, -1, -1, -1};
		private static final short[] ML_DEFAULT = {1, 4, 3, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -1, -1, -1, -1, -1, -1, -1};
		private static final short[] OF_DEFAULT = {1, 1, 1, 1, 1, 1, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
				1, -1, -1, -1, -1, -1};

		static
		{
			for (int code = 0; code < ML_BASE.length; code++)
			{
				ML_BASE[code] = code < 32 ? code + 3 : ML_BASE[code - 1] + (1 << ML_BITS[code - 1]);
			}
		}

		/**
		 * finished is set once the block flagged as last has been decoded. blockStart and blockEnd
		 * bound the newest decoded block inside the window.
		 */
		boolean finished;
		byte[] window = new byte[0];
		int blockStart;
		int blockEnd;

		private BlockInput input;
		private int historySize;
		private int blockMaximum;
		/**
		 * The three repeat offsets. Every frame starts them at 1, 4 and 8, and they carry over
		 * from block to block.
		 */
		private final int[] repeats = new int[3];
		private final HuffmanDecoder huffman = new HuffmanDecoder();
		/**
		 * The tables chosen last, which treeless literals (type 3) and repeat mode (3) reuse. They
		 * are null at the start of a frame, so reusing one before any table has been read fails.
		 */
		private HuffmanDecoder currentHuffman;
		private byte[] literals = new byte[MAX_BLOCK_SIZE];
		private final FiniteStateEntropyDecoder literalLengths = new FiniteStateEntropyDecoder(9);
		private final FiniteStateEntropyDecoder offsets = new FiniteStateEntropyDecoder(8);
		private final FiniteStateEntropyDecoder matchLengths = new FiniteStateEntropyDecoder(9);
		private FiniteStateEntropyDecoder currentLiteralLengths;
		private FiniteStateEntropyDecoder currentOffsets;
		private FiniteStateEntropyDecoder currentMatchLengths;

		FrameDecoder(BlockInput input, int historySize)
		{
			reset(input, historySize);
		}

		/**
		 * Starts a frame: the history size is the frame's window (or content) size.
		 */
		void reset(BlockInput input, int historySize)
		{
			this.input = input;
			// A negative size becomes 0. blockMaximum is then 0, and every block with a non-zero
			// size fails checkSize.
			this.historySize = Math.max(historySize, 0);
			this.blockMaximum = Math.min(this.historySize, MAX_BLOCK_SIZE);
			int capacity = this.historySize + MAX_BLOCK_SIZE;
			// The window only ever grows. It is reused across frames and always has room for the
			// history plus one full block.
			if (window.length < capacity)
			{
				window = new byte[capacity];
			}
			finished = false;
			blockStart = 0;
			blockEnd = 0;
			repeats[0] = 1;
			repeats[1] = 4;
			repeats[2] = 8;
			currentHuffman = null;
			currentLiteralLengths = null;
			currentOffsets = null;
			currentMatchLengths = null;
		}

		/**
		 * Decodes the next block; its bytes are window[blockStart, blockEnd).
		 */
		void decodeBlock() throws IOException
		{
			// Little-endian: bit 0 is the last flag, bits 1 and 2 the type, and the upper 21 bits
			// the size. Bytes 21 00 00 give the last block, raw, 4 bytes. For RLE the size is the
			// count of copies of one byte that follows.
			int header = input.readByte() | input.readByte() << 8 | input.readByte() << 16;
			boolean last = (header & 1) != 0;
			int type = (header >>> 1) & 3;
			int size = header >>> 3;
			// Older bytes are moved to the front, keeping the history the next block may reach.
			if (blockEnd + MAX_BLOCK_SIZE > window.length)
			{
				int keep = Math.min(historySize, blockEnd);
				System.arraycopy(window, blockEnd - keep, window, 0, keep);
				blockEnd = keep;
			}
			blockStart = blockEnd;
			switch (type)
			{
				case 0:
					// For an RLE block the bound applies to the regenerated byte count, although
					// only one input byte is read.
					checkSize(size);
					input.readFully(window, blockStart, size);
					blockEnd = blockStart + size;
					break;
				case 1:
					checkSize(size);
					Arrays.fill(window, blockStart, blockStart + size, (byte) input.readByte());
					blockEnd = blockStart + size;
					break;
				case 2:
					checkSize(size);
					input.readFully(input.block, 0, size);
					blockEnd = decodeCompressed(input.block, 0, size, blockStart);
					break;
				default:
					throw new IOException("Unable to decode z-standard block, reserved block type");
			}
			// Set only after the block has decoded without error.
			finished = last;
		}

		private void checkSize(int size) throws IOException
		{
			// A block larger than the BlockInput buffer would not fit in input.block, so it is
			// rejected too.
			if (size > blockMaximum || size > input.block.length)
			{
				throw new IOException("Unable to decode z-standard block, block size exceeds maximum");
			}
		}

		private int decodeCompressed(byte[] data, int offset, int length, int output) throws IOException
		{
			int end = offset + length;
			int[] literalCount = new int[1];
			int position = decodeLiterals(data, offset, end, literalCount);
			int literalSize = literalCount[0];

			// sequences section header
			if (position >= end)
			{
				throw new IOException("Unable to decode z-standard block, sequences section missing");
			}
			// Sequence count: a byte below 128 is the count itself. From 128 to 254 a second byte
			// is added, so 81 05 gives 256 + 5 = 261. 255 reads two little-endian bytes and adds
			// 0x7F00. A count of 0 means the block holds literals only and must end right there.
			int sequenceCount = data[position++] & 0xFF;
			if (sequenceCount == 0)
			{
				if (position != end)
				{
					throw new IOException("Unable to decode z-standard block, unexpected bytes after literals");
				}
				return copyLiterals(0, literalSize, output);
			}
			if (sequenceCount == 255)
			{
				sequenceCount = (int) ByteUtils.readLong(data, position, 2) + 0x7F00;
				position += 2;
			}
			else if (sequenceCount > 127)
			{
				sequenceCount = ((sequenceCount - 128) << 8) + (data[position++] & 0xFF);
			}
			if (position >= end)
			{
				throw new IOException("Unable to decode z-standard block, compression modes missing");
			}
			// Bits 7-6 give the literal-length mode, 5-4 the offset mode and 3-2 the match-length
			// mode. The three readTable calls follow that byte order.
			int modes = data[position++] & 0xFF;
			if ((modes & 3) != 0)
			{
				throw new IOException("Unable to decode z-standard block, reserved bits set");
			}
			// The arguments are the default log, the largest symbol, the largest table log and the
			// slot in which the table is kept as current (0, 1 or 2).
			position += readTable(modes >>> 6, data, position, end, literalLengths, LL_DEFAULT, 6, 35, 9, 0);
			position += readTable((modes >>> 4) & 3, data, position, end, offsets, OF_DEFAULT, 5, 31, 8, 1);
			position += readTable((modes >>> 2) & 3, data, position, end, matchLengths, ML_DEFAULT, 6, 52, 9, 2);
			return executeSequences(data, position, end - position, sequenceCount, literalSize, output);
		}

		/**
		 * Reads the literals section into the literal buffer and returns the position after it.
		 */
		private int decodeLiterals(byte[] data, int offset, int end, int[] literalCount) throws IOException
		{
			if (offset >= end)
			{
				throw new IOException("Unable to decode z-standard block, literals section missing");
			}
			// Bits 0-1 give the type (raw, RLE, Huffman, treeless) and bits 2-3 the size format.
			// Byte 0x28 gives raw, format 2, a one-byte header and 0x28 >>> 3 = 5 literals.
			int first = data[offset] & 0xFF;
			int type = first & 3;
			int sizeFormat = (first >>> 2) & 3;
			int regenerated;
			int headerSize;
			if (type < 2)
			{
				// For raw and RLE, formats 0 and 2 both use the 5-bit size in the first byte.
				// Format 1 gives 12 bits over two bytes and format 3 gives 20 bits over three.
				switch (sizeFormat)
				{
					case 1:
						regenerated = (int) (ByteUtils.readLong(data, offset, 2) >>> 4);
						headerSize = 2;
						break;
					case 3:
						regenerated = (int) (ByteUtils.readLong(data, offset, 3) >>> 4);
						headerSize = 3;
						break;
					default:
						regenerated = first >>> 3;
						headerSize = 1;
						break;
				}
				int position = offset + headerSize;
				checkLiteralSize(regenerated);
				literalCount[0] = regenerated;
				if (type == 0)
				{
					if (position + regenerated > end)
					{
						throw new IOException("Unable to decode z-standard block, literals exceed the block");
					}
					System.arraycopy(data, position, literals, 0, regenerated);
					return position + regenerated;
				}
				if (position >= end)
				{
					throw new IOException("Unable to decode z-standard block, literals exceed the block");
				}
				Arrays.fill(literals, 0, regenerated, data[position]);
				return position + 1;
			}

			int compressed;
			// Format 0 is a single stream, while formats 1 to 3 use four. The sizes are 10, 10, 14
			// or 18 bits each, in a header of 3, 3, 4 or 5 bytes.
			boolean fourStreams = sizeFormat != 0;
			switch (sizeFormat)
			{
				case 2:
				{
					long value = ByteUtils.readLong(data, offset, 4);
					regenerated = (int) ((value >>> 4) & 0x3FFF);
					compressed = (int) (value >>> 18);
					headerSize = 4;
					break;
				}
				case 3:
				{
					long value = ByteUtils.readLong(data, offset, 5);
					regenerated = (int) ((value >>> 4) & 0x3FFFF);
					compressed = (int) (value >>> 22);
					headerSize = 5;
					break;
				}
				default:
				{
					long value = ByteUtils.readLong(data, offset, 3);
					regenerated = (int) ((value >>> 4) & 0x3FF);
					compressed = (int) (value >>> 14);
					headerSize = 3;
					break;
				}
			}
			checkLiteralSize(regenerated);
			int position = offset + headerSize;
			// For type 2 the compressed size also covers the Huffman table description that comes
			// before the streams.
			if (position + compressed > end)
			{
				throw new IOException("Unable to decode z-standard block, literals exceed the block");
			}
			int streams = position;
			if (type == 2)
			{
				// HuffmanDecoder.readTable returns the bytes the description took, so streams now
				// points past it.
				streams += huffman.readTable(data, position);
				currentHuffman = huffman;
			}
			else if (currentHuffman == null)
			{
				throw new IOException("Unable to decode z-standard block, no previous huffman table");
			}
			int streamsLength = position + compressed - streams;
			if (streamsLength <= 0)
			{
				throw new IOException("Unable to decode z-standard block, huffman streams missing");
			}
			int decoded = fourStreams
					? currentHuffman.decodeFourStreams(data, streams, streamsLength, literals, 0, regenerated)
					: currentHuffman.decodeStream(data, streams, streamsLength, literals, 0, regenerated);
			// Streams that produce fewer or more literals than the header declares are rejected.
			if (decoded != regenerated)
			{
				throw new IOException("Unable to decode z-standard block, literal size mismatch");
			}
			literalCount[0] = regenerated;
			return position + compressed;
		}

		private void checkLiteralSize(int size) throws IOException
		{
			if (size > MAX_BLOCK_SIZE)
			{
				throw new IOException("Unable to decode z-standard block, literals exceed the block size");
			}
		}

		/**
		 * Sets up one sequence table by its mode (predefined, RLE, FSE, repeat) and returns the
		 * bytes it took.
		 */
		private int readTable(int mode, byte[] data, int position, int end, FiniteStateEntropyDecoder table,
				short[] defaults, int defaultLog, int maxSymbol, int maxLog, int which) throws IOException
		{
			FiniteStateEntropyDecoder chosen;
			int used = 0;
			// Mode 0 rebuilds the predefined table every time. Mode 1 takes one symbol byte, mode
			// 2 reads an FSE description and counts the bytes it used, and mode 3 reuses the
			// current table without reading anything.
			switch (mode)
			{
				case 0:
					buildTable(table, defaults, defaultLog);
					chosen = table;
					break;
				case 1:
					if (position >= end)
					{
						throw new IOException("Unable to decode z-standard block, RLE symbol missing");
					}
					int symbol = data[position] & 0xFF;
					// Checking against maxSymbol keeps RLE codes within the base tables.
					if (symbol > maxSymbol)
					{
						throw new IOException("Unable to decode z-standard block, RLE symbol exceeds maximum");
					}
					table.initRle((byte) symbol);
					chosen = table;
					used = 1;
					break;
				case 2:
					used = table.readNormalizedCounts(data, position, end - position, maxSymbol, maxLog);
					chosen = table;
					break;
				default:
					chosen = which == 0 ? currentLiteralLengths : which == 1 ? currentOffsets : currentMatchLengths;
					if (chosen == null)
					{
						throw new IOException("Unable to decode z-standard block, no previous sequence table");
					}
					break;
			}
			if (which == 0)
			{
				currentLiteralLengths = chosen;
			}
			else if (which == 1)
			{
				currentOffsets = chosen;
			}
			else
			{
				currentMatchLengths = chosen;
			}
			return used;
		}

		/**
		 * Fills an FSE table from a predefined distribution, spreading the symbols as
		 * FiniteStateEntropyDecoder does for a distribution read from the input.
		 */
		private static void buildTable(FiniteStateEntropyDecoder table, short[] counts, int tableLog)
		{
			int tableSize = 1 << tableLog;
			int highThreshold = tableSize - 1;
			int[] next = new int[counts.length];
			for (int symbol = 0; symbol < counts.length; symbol++)
			{
				if (counts[symbol] == -1)
				{
					table.symbols[highThreshold--] = (byte) symbol;
					next[symbol] = 1;
				}
				else
				{
					next[symbol] = counts[symbol];
				}
			}
			// For log 6 the step is 32 + 8 + 3 = 43, and for log 5 it is 23. Positions wrap modulo
			// the table size and skip the top slots already given to -1 symbols.
			int step = (tableSize >>> 1) + (tableSize >>> 3) + 3;
			int position = 0;
			for (int symbol = 0; symbol < counts.length; symbol++)
			{
				// A -1 count runs this loop zero times, because those symbols were placed above.
				for (int i = 0; i < counts[symbol]; i++)
				{
					table.symbols[position] = (byte) symbol;
					do
					{
						position = (position + step) & (tableSize - 1);
					}
					while (position > highThreshold);
				}
			}
			// Each state takes the next counter of its symbol. That value sets the bits to read
			// and the base of the following state, just as FiniteStateEntropyDecoder does for a
			// distribution read from the input.
			for (int state = 0; state < tableSize; state++)
			{
				int symbol = table.symbols[state];
				int nextState = next[symbol]++;
				int bits = tableLog - ByteUtils.highestBitIndex(nextState);
				table.numBits[state] = (byte) bits;
				table.stateBase[state] = (nextState << bits) - tableSize;
			}
			table.tableLog = tableLog;
		}

		private int executeSequences(byte[] data, int offset, int length, int count, int literalSize, int output)
				throws IOException
		{
			BitReader bits = new BitReader(data, offset, length);
			bits.initialize();
			FiniteStateEntropyDecoder ll = currentLiteralLengths;
			FiniteStateEntropyDecoder of = currentOffsets;
			FiniteStateEntropyDecoder ml = currentMatchLengths;
			// The initial states are read in the order literal length, offset, match length.
			int llState = (int) bits.readBits(ll.tableLog);
			int ofState = (int) bits.readBits(of.tableLog);
			int mlState = (int) bits.readBits(ml.tableLog);
			bits.reload();

			int literalPosition = 0;
			// One block may produce at most 128 KiB, counted from blockStart, which is where
			// output begins.
			int limit = output + MAX_BLOCK_SIZE;
			for (int i = 0; i < count; i++)
			{
				int ofCode = of.symbols[ofState] & 0xFF;
				int llCode = ll.symbols[llState] & 0xFF;
				int mlCode = ml.symbols[mlState] & 0xFF;
				if (ofCode > 31 || llCode >= LL_BASE.length || mlCode >= ML_BASE.length)
				{
					throw new IOException("Unable to decode z-standard block, invalid sequence code");
				}
				// Extra bits are read in the order offset, match length, literal length. With
				// ofCode 5 and extra bits 7, offsetValue is 32 + 7 = 39, which is a new offset of
				// 36.
				int offsetValue = (1 << ofCode) + (int) bits.readBits(ofCode);
				bits.reload();
				int matchLength = ML_BASE[mlCode] + (int) bits.readBits(ML_BITS[mlCode]);
				bits.reload();
				int literalLength = LL_BASE[llCode] + (int) bits.readBits(LL_BITS[llCode]);
				bits.reload();

				int matchOffset;
				if (offsetValue > 3)
				{
					matchOffset = offsetValue - 3;
					repeats[2] = repeats[1];
					repeats[1] = repeats[0];
					repeats[0] = matchOffset;
				}
				else
				{
					// Values 1 to 3 pick a repeat offset, and a literal length of 0 moves the
					// choice up by one. Index 3 means repeats[0] - 1. Index 0 keeps the order,
					// index 1 swaps the first two entries, and indexes 2 and 3 rotate the chosen
					// offset to the front.
					int index = offsetValue - 1 + (literalLength == 0 ? 1 : 0);
					if (index == 0)
					{
						matchOffset = repeats[0];
					}
					else
					{
						matchOffset = index == 3 ? repeats[0] - 1 : repeats[index];
						if (index != 1)
						{
							repeats[2] = repeats[1];
						}
						repeats[1] = repeats[0];
						repeats[0] = matchOffset;
					}
				}

				// The states advance in the order LL, ML, OF. They do not advance after the last
				// sequence, whose bits are not in the stream.
				if (i < count - 1)
				{
					llState = ll.stateBase[llState] + (int) bits.readBits(ll.numBits[llState]);
					bits.reload();
					mlState = ml.stateBase[mlState] + (int) bits.readBits(ml.numBits[mlState]);
					bits.reload();
					ofState = of.stateBase[ofState] + (int) bits.readBits(of.numBits[ofState]);
					bits.reload();
				}
				if (bits.isEndOfStream())
				{
					throw new IOException("Unable to decode z-standard block, sequence bit stream overrun");
				}

				if (literalPosition + literalLength > literalSize || output + literalLength + matchLength > limit)
				{
					throw new IOException("Unable to decode z-standard block, sequence exceeds the block");
				}
				output = copyLiterals(literalPosition, literalLength, output);
				literalPosition += literalLength;
				// history reaches back over earlier blocks of the frame, at most the window size
				int reach = Math.min(output, historySize + (output - blockStart));
				if (matchOffset <= 0 || matchOffset > reach)
				{
					throw new IOException("Unable to decode z-standard block, match offset out of range");
				}
				// Copying one byte at a time lets a match overlap its own output. Offset 1 with
				// length 5 repeats the previous byte five times.
				for (int k = 0; k < matchLength; k++)
				{
					window[output] = window[output - matchOffset];
					output++;
				}
			}
			// The sequence bits must be used up exactly, with nothing left over and nothing short.
			if (!bits.isExhausted())
			{
				throw new IOException("Unable to decode z-standard block, sequence bit stream not fully consumed");
			}
			if (output + literalSize - literalPosition > limit)
			{
				throw new IOException("Unable to decode z-standard block, block too large");
			}
			// Literals left after the last sequence go at the end of the block.
			return copyLiterals(literalPosition, literalSize - literalPosition, output);
		}

		private int copyLiterals(int from, int count, int output)
		{
			System.arraycopy(literals, from, window, output, count);
			// Returns the window position just after the copied literals.
			return output + count;
		}
	}
}
