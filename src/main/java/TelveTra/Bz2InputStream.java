/*
 * Decodes one bzip2 block at a time into an in-memory array that read copies out. The decoding
 * runs in stages: readByteRaw and bits pull bits most-significant first from the input, and
 * nextBlock rebuilds the Huffman tables from the selectors. It then undoes the run lengths and
 * move-to-front, reverses the Burrows-Wheeler transform, and expands the final run-length step.
 * Each block's CRC is checked and folded into combinedCrc, which must equal the value stored after
 * the end-of-stream marker. position counts every compressed byte consumed, and open resets the
 * per-stream state before the next stream's header is read.
 */
package TelveTra;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bzip2 data. Each call of open reads the header of the next stream of the input, so a
 * file of concatenated streams is read one pass per stream; read returns -1 at the end of the
 * current stream after its combined checksum has been checked.
 */
class Bz2InputStream extends SharedInputStream {

	/**
	 * Table for the block CRC, computed most-significant bit first: entry i is i placed in the top
	 * byte and run through eight shift-and-xor steps.
	 */
	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			int c = i << 24;
			for (int k = 0; k < 8; k++) {
				// Shift left one bit and, when the bit shifted out was set, fold in the
				// polynomial.
				c = (c & 0x80000000) != 0 ? (c << 1) ^ 0x04c11db7 : c << 1;
			}
			CRC_TABLE[i] = c;
		}
	}

	/**
	 * The compressed input, wrapped in a BufferedInputStream when the constructor was given a
	 * positive buffer size.
	 */
	private final InputStream in;
	/**
	 * When false, close leaves the input open; setCloseStream changes it.
	 */
	private boolean closeStream = true;
	/**
	 * Counts every byte readByteRaw has taken, including bytes whose bits still wait in bitBuffer.
	 */
	private long position;
	/**
	 * Unconsumed bits sit in the low bitCount bits of bitBuffer; the higher bits are stale and
	 * bits masks them off.
	 */
	private int bitBuffer;
	private int bitCount;

	private boolean opened;
	/**
	 * Set once the end-of-stream marker is read; read then returns -1 until open starts the next
	 * stream.
	 */
	private boolean streamEnd;
	/**
	 * Header digit 1 to 9; a block holds at most this times 100000 symbols.
	 */
	private int blockSize100k;
	/**
	 * Running combination of the block CRCs, compared with the value stored at the end of the
	 * stream.
	 */
	private int combinedCrc;

	/**
	 * The decoded bytes of the current block; read copies from blockPos up to blockLength.
	 */
	private byte[] block = new byte[0];
	private int blockLength;
	private int blockPos;

	/** The buffer size is the size of the blocks read from the input; 0 reads byte by byte. */
	Bz2InputStream(InputStream in, int bufferSize) {
		this.in = bufferSize > 0 ? new java.io.BufferedInputStream(in, bufferSize) : in;
	}

	void setCloseStream(boolean value) {
		closeStream = value;
	}

	/** Compressed bytes read so far. */
	@Override
	long getPosition() {
		return position;
	}

	/** Compressed bytes read so far plus those the input still has at hand. */
	long getTotalIn() throws IOException {
		// available only counts what can be read without blocking, so this is an estimate and not
		// an exact total.
		return position + in.available();
	}

	/** Reads the header of the next stream: "BZh" and the block size digit. */
	void open() throws IOException {
		// Drops any leftover bits so the header is read from whole bytes.
		bitCount = 0;
		int b = readByteRaw();
		int z = readByteRaw();
		int h = readByteRaw();
		int level = readByteRaw();
		// A wrong magic, or a level outside '1' to '9' such as "BZh0", rejects the input.
		if (b != 'B' || z != 'Z' || h != 'h' || level < '1' || level > '9') {
			throw new ArchiveException(116, "Not a bzip2 stream.");
		}
		// '9' gives 9, a block limit of 900000 symbols.
		blockSize100k = level - '0';
		combinedCrc = 0;
		streamEnd = false;
		opened = true;
		blockLength = 0;
		blockPos = 0;
	}

	/**
	 * Every input byte passes through here, so running out of input inside a stream is always an
	 * error, never a quiet end.
	 */
	private int readByteRaw() throws IOException {
		int c = in.read();
		if (c < 0) {
			throw new ArchiveException(156, "Unexpected EOF in archive.");
		}
		position++;
		return c;
	}

	/**
	 * Returns the next n bits, most significant first, shifting in whole bytes until at least n
	 * are held; with n at most 24, bitCount never passes 31. E.g. with 3 bits held and n = 5, one
	 * byte is added (11 held), the top 5 are returned and 6 remain.
	 */
	private int bits(int n) throws IOException {
		while (bitCount < n) {
			bitBuffer = (bitBuffer << 8) | readByteRaw();
			bitCount += 8;
		}
		bitCount -= n;
		return (bitBuffer >>> bitCount) & ((1 << n) - 1);
	}

	private int bit() throws IOException {
		return bits(1);
	}

	@Override
	public int read() throws IOException {
		// The single-byte read goes through the array form, so opening and block refills happen in
		// one place.
		byte[] one = new byte[1];
		return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Opens lazily, so a fresh stream needs no explicit call to open.
		if (!opened) {
			open();
		}
		// A zero-length read returns 0 without decoding, even at the end of the stream.
		if (len == 0) {
			return 0;
		}
		while (blockPos >= blockLength) {
			if (streamEnd || !nextBlock()) {
				return -1;
			}
		}
		// Copies at most the rest of the current block, so a read can return fewer bytes than
		// asked even when more follow.
		int n = Math.min(len, blockLength - blockPos);
		System.arraycopy(block, blockPos, b, off, n);
		blockPos += n;
		return n;
	}

	/** Decodes the next block; false at the end of the stream. */
	private boolean nextBlock() throws IOException {
		// The 48-bit marker is read as two 24-bit halves, since bits takes at most 24 at a time.
		long magic = ((long) bits(24) << 24) | bits(24);
		// End-of-stream marker: the 32-bit combined CRC follows, then padding to a byte boundary,
		// which bitCount = 0 throws away.
		if (magic == 0x177245385090L) {
			int storedCombined = bits(16) << 16 | bits(16);
			if (storedCombined != combinedCrc) {
				throw new ArchiveException(127, "The CRC checksum is incorrect.");
			}
			bitCount = 0;
			streamEnd = true;
			return false;
		}
		if (magic != 0x314159265359L) {
			throw new ArchiveException(116, "Corrupt bzip2 data: bad block header.");
		}
		// CRC of this block's decoded bytes, checked once the block is decoded.
		int storedCrc = bits(16) << 16 | bits(16);
		if (bit() != 0) {
			throw new ArchiveException(116, "Randomised bzip2 blocks are not supported.");
		}
		// Row of the original data among the sorted rotations; the inverse transform starts there.
		int origPtr = bits(24);

		// symbol map
		int used = bits(16);
		// Two-level bitmap: each set bit of used marks a 16-value range, whose own word marks the
		// byte values present. E.g. used = 0x8000 with word 0x0003 maps sequence numbers 0 and 1
		// to bytes 14 and 15.
		byte[] seqToUnseq = new byte[256];
		int nInUse = 0;
		for (int i = 0; i < 16; i++) {
			if ((used & (0x8000 >>> i)) != 0) {
				int word = bits(16);
				for (int j = 0; j < 16; j++) {
					if ((word & (0x8000 >>> j)) != 0) {
						seqToUnseq[nInUse++] = (byte) (i * 16 + j);
					}
				}
			}
		}
		if (nInUse == 0) {
			throw new ArchiveException(116, "Corrupt bzip2 data: empty symbol map.");
		}
		// Two run symbols, one symbol per move-to-front position after the first, and the
		// end-of-block symbol.
		int alphaSize = nInUse + 2;
		int nGroups = bits(3);
		int nSelectors = bits(15);
		if (nGroups < 2 || nGroups > 6 || nSelectors < 1) {
			throw new ArchiveException(116, "Corrupt bzip2 data: bad table count.");
		}
		// Selectors are move-to-front coded: a run of 1 bits picks position j, whose table moves
		// to the front. E.g. with order [0,1,2], bits 1 1 0 give table 2 and order [2,0,1].
		byte[] mtfGroups = new byte[nGroups];
		for (int i = 0; i < nGroups; i++) {
			mtfGroups[i] = (byte) i;
		}
		byte[] selectors = new byte[nSelectors];
		for (int i = 0; i < nSelectors; i++) {
			int j = 0;
			while (bit() != 0) {
				if (++j >= nGroups) {
					throw new ArchiveException(116, "Corrupt bzip2 data: bad selector.");
				}
			}
			byte v = mtfGroups[j];
			System.arraycopy(mtfGroups, 0, mtfGroups, 1, j);
			mtfGroups[0] = v;
			selectors[i] = v;
		}

		// code lengths and canonical tables
		int[][] limit = new int[nGroups][21];
		int[][] first = new int[nGroups][21];
		int[][] start = new int[nGroups][21];
		int[][] perm = new int[nGroups][alphaSize];
		for (int t = 0; t < nGroups; t++) {
			int[] lengths = new int[alphaSize];
			// Lengths are delta coded from a 5-bit start: for each symbol a 0 bit ends it, while 1
			// then 0 adds one and 1 then 1 subtracts one.
			int curr = bits(5);
			for (int s = 0; s < alphaSize; s++) {
				while (true) {
					// Checked before every step, so a length leaving 1 to 20 fails at once.
					if (curr < 1 || curr > 20) {
						throw new ArchiveException(116, "Corrupt bzip2 data: bad code length.");
					}
					if (bit() == 0) {
						break;
					}
					curr += bit() == 0 ? 1 : -1;
				}
				lengths[s] = curr;
			}
			// Canonical codes: the symbols of each length take consecutive codes in ascending
			// order, and the code doubles at the next length. E.g. lengths A:1, B:2, C:2 give A=0,
			// B=10, C=11.
			int code = 0;
			int idx = 0;
			for (int len = 1; len <= 20; len++) {
				start[t][len] = idx;
				first[t][len] = code;
				for (int s = 0; s < alphaSize; s++) {
					if (lengths[s] == len) {
						perm[t][idx++] = s;
						code++;
					}
				}
				limit[t][len] = idx - start[t][len];
				code <<= 1;
			}
		}

		// Huffman, run lengths and move-to-front back to the BWT output
		int maxBlock = blockSize100k * 100000;
		// tt first holds the block's bytes in its low 8 bits, and later the inverse transform's
		// links above them.
		int[] tt = new int[maxBlock];
		int[] unzftab = new int[256];
		byte[] mtf = new byte[256];
		for (int i = 0; i < 256; i++) {
			mtf[i] = (byte) i;
		}
		int eob = nInUse + 1;
		int count = 0;
		// Each selector covers 50 symbols; groupIndex starts at -1 so the first symbol loads
		// selector 0.
		int groupIndex = -1;
		int groupLeft = 0;
		int runLength = 0;
		// The two run symbols spell a length in bijective base 2: each adds (sym + 1) times the
		// weight, and the weight doubles. E.g. symbols 1 then 0 give 2 + 2 = 4 repeats.
		int runBit = 1;
		int table = 0;
		while (true) {
			if (groupLeft == 0) {
				groupIndex++;
				if (groupIndex >= nSelectors) {
					throw new ArchiveException(116, "Corrupt bzip2 data: selectors exhausted.");
				}
				table = selectors[groupIndex];
				groupLeft = 50;
			}
			groupLeft--;
			int sym = decodeSymbol(limit[table], first[table], start[table], perm[table]);
			if (sym <= 1) {
				runLength += (sym + 1) * runBit;
				runBit <<= 1;
				if (runLength > maxBlock) {
					throw new ArchiveException(116, "Corrupt bzip2 data: run too long.");
				}
				continue;
			}
			// The first non-run symbol closes the run, which repeats the byte now at the front of
			// the move-to-front list.
			if (runLength > 0) {
				byte v = seqToUnseq[mtf[0] & 0xff];
				if (count + runLength > maxBlock) {
					throw new ArchiveException(116, "Corrupt bzip2 data: block too long.");
				}
				unzftab[v & 0xff] += runLength;
				while (runLength-- > 0) {
					tt[count++] = v & 0xff;
				}
				runLength = 0;
				runBit = 1;
			}
			// End of block stops decoding only after any pending run has been written.
			if (sym == eob) {
				break;
			}
			// Symbol s means move-to-front position s - 1; the byte there moves to the front and
			// is written once. E.g. symbol 2 takes position 1.
			int j = sym - 1;
			byte m = mtf[j];
			System.arraycopy(mtf, 0, mtf, 1, j);
			mtf[0] = m;
			byte v = seqToUnseq[m & 0xff];
			if (count >= maxBlock) {
				throw new ArchiveException(116, "Corrupt bzip2 data: block too long.");
			}
			unzftab[v & 0xff]++;
			tt[count++] = v & 0xff;
		}
		if (origPtr >= count) {
			throw new ArchiveException(116, "Corrupt bzip2 data: bad origin pointer.");
		}

		// inverse Burrows-Wheeler transform
		int[] cftab = new int[257];
		for (int i = 0; i < 256; i++) {
			cftab[i + 1] = cftab[i] + unzftab[i];
		}
		for (int i = 0; i < count; i++) {
			int c = tt[i] & 0xff;
			tt[cftab[c]++] |= i << 8;
		}

		// undo the initial run-length coding while writing the block out
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(count);
		// The block CRC starts at all ones and is inverted at the end; every output byte, repeats
		// included, passes through it.
		int crc = 0xffffffff;
		// The walk starts at the link stored at origPtr; each step takes the byte at p and follows
		// its link, giving back the original order.
		int p = tt[origPtr] >>> 8;
		int last = -1;
		// Final run-length step: after four equal bytes, the next value is a repeat count and not
		// a byte. E.g. 'a','a','a','a',3 writes seven 'a'.
		int same = 0;
		for (int i = 0; i < count; i++) {
			int e = tt[p];
			int c = e & 0xff;
			p = e >>> 8;
			if (same == 4) {
				for (int r = 0; r < c; r++) {
					out.write(last);
					crc = (crc << 8) ^ CRC_TABLE[((crc >>> 24) ^ last) & 0xff];
				}
				same = 0;
				last = -1;
				continue;
			}
			if (c == last) {
				same++;
			} else {
				same = 1;
				last = c;
			}
			out.write(c);
			crc = (crc << 8) ^ CRC_TABLE[((crc >>> 24) ^ c) & 0xff];
		}
		crc = ~crc;
		if (crc != storedCrc) {
			throw new ArchiveException(127, "The CRC checksum is incorrect.");
		}
		// Rotate left one bit, then xor in this block's CRC.
		combinedCrc = ((combinedCrc << 1) | (combinedCrc >>> 31)) ^ crc;
		block = out.toByteArray();
		blockLength = block.length;
		blockPos = 0;
		return true;
	}

	/**
	 * Grows the code v one bit at a time. At each length the code is accepted when v - first[len]
	 * falls below the count of that length, and perm gives its symbol; 20 bits without a match is
	 * corrupt data. E.g. with A:1, B:2, C:2, bits 1 1 fail at length 1 (offset 1) and give C at
	 * length 2 (offset 1).
	 */
	private int decodeSymbol(int[] counts, int[] first, int[] start, int[] perm) throws IOException {
		int v = 0;
		for (int len = 1; len <= 20; len++) {
			v = (v << 1) | bit();
			int offset = v - first[len];
			if (offset >= 0 && offset < counts[len]) {
				return perm[start[len] + offset];
			}
		}
		throw new ArchiveException(116, "Corrupt bzip2 data: bad Huffman code.");
	}

	@Override
	public void close() throws IOException {
		if (closeStream) {
			in.close();
		}
	}
}
