/*
 * Range coder writing bytes to an OutputStream: init resets state, encodeBit codes one bit with an
 * adaptive 11-bit probability, encodeDirectBits codes raw bits at even odds, and flushLow pushes
 * out the pending bytes at the end. shiftLow emits the top byte of low, holding a byte and a run
 * of 0xFF bytes in cache and cacheSize until it knows whether a carry reaches them. The static
 * price table gives an approximate bit cost for a probability.
 */
package TelveTra;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Range Encoder.
 */
public class RangeEncoder {
	/**
	 * Masks the top byte; when range has no bits set there, it has fallen below 2^24 and is
	 * shifted up a byte.
	 */
	static final int kTopMask = ~((1 << 24) - 1);
	static final int kNumBitModelTotalBits = 11;
	static final int kBitModelTotal = (1 << kNumBitModelTotalBits);
	static final int kNumMoveBits = 5;
	static final int kNumMoveReducingBits = 2;
	static final int kNumBitPriceShiftBits = 6;
	OutputStream out;
	long low;
	int range;
	int cacheSize;
	int cache;
	long bytesWritten;
	/**
	 * One entry per four probability steps: 2048 >>> 2 = 512 entries.
	 */
	private static int[] priceTables = new int[kBitModelTotal >>> kNumMoveReducingBits];

	static {
		final int kNumBits = (kNumBitModelTotalBits - kNumMoveReducingBits);
		for (int i = kNumBits - 1; i >= 0; i--) {
			int start = 1 << (kNumBits - i - 1);
			int end = 1 << (kNumBits - i);
			for (int j = start; j < end; j++)
				priceTables[j] = (i << kNumBitPriceShiftBits) + 
						(((end - j) << kNumBitPriceShiftBits) >>> (kNumBits - i - 1));
		}
	}

	public void setOutput(OutputStream out) {
		this.out = out;
	}

	public void releaseOutput() {
		out = null;
	}

	public void init() {
		bytesWritten = 0;
		low = 0;
		range = 0xFFFFFFFF;
		cacheSize = 1;
		cache = 0;
	}

	public void flushLow() throws IOException {
		for (int i = 0; i < 5; i++)
			shiftLow();
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void shiftLow() throws IOException {
		int lowHi = (int) (low >>> 32);
		// A byte is released only once no carry can still reach it: either a carry already
		// happened (lowHi is 1) or the top byte is below 0xFF.
		if (lowHi != 0 || low < 0xFF000000L) {
			bytesWritten += cacheSize;
			int temp = cache;
			do {
				// The carry is added to the cached byte and to each held 0xFF; write keeps only
				// the low 8 bits, so 0xFF plus a carry of 1 becomes 0x00.
				out.write(temp + lowHi);
				temp = 0xFF;
			} while (--cacheSize != 0);
			cache = (((int) low) >>> 24);
		}
		cacheSize++;
		low = (low & 0xFFFFFF) << 8;
	}

	public void encodeDirectBits(int value, int numTotalBits) throws IOException {
		for (int i = numTotalBits - 1; i >= 0; i--) {
			range >>>= 1;
			if (((value >>> i) & 1) == 1)
				low += range;
			if ((range & kTopMask) == 0) {
				range <<= 8;
				shiftLow();
			}
		}
	}

	public long getProcessedSize() {
		return cacheSize + bytesWritten + 4;
	}

	public static void initProbs(short[] probs) {
		for (int i = 0; i < probs.length; i++)
			probs[i] = (short) kBitModelTotal >> 1;
	}

	public void encodeBit(short[] probs, int index, int symbol) throws IOException {
		int prob = probs[index];
		// Splits range in proportion to prob out of 2048: range 0xFFFFFFFF with prob 1024 gives
		// 2097151 * 1024, about half.
		int newBound = (range >>> 11) * prob;
		if (symbol == 0) {
			range = newBound;
			// A 0 moves prob 1/32 of the way toward 2048; a 1 moves it 1/32 of the way toward 0.
			probs[index] = (short) (prob + ((kBitModelTotal - prob) >>> kNumMoveBits));
		} else {
			low += newBound & 0xFFFFFFFFL;
			range -= newBound;
			probs[index] = (short) (prob - (prob >>> kNumMoveBits));
		}
		if ((range & kTopMask) == 0) {
			range <<= 8;
			shiftLow();
		}
	}

	public static int getPrice(int prob, int symbol) {
		// For symbol 0 this indexes by prob; for symbol 1, (prob - 1) ^ -1 equals -prob, which the
		// mask turns into 2048 - prob, matching getPrice1.
		return priceTables[(((prob - symbol) ^ ((-symbol))) & (kBitModelTotal - 1)) >>> kNumMoveReducingBits];
	}

	public static int getPrice0(int prob) {
		return priceTables[prob >>> kNumMoveReducingBits];
	}

	public static int getPrice1(int prob) {
		return priceTables[(kBitModelTotal - prob) >>> kNumMoveReducingBits];
	}
}
