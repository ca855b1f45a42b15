/*
 * Binary range encoder in the LZMA style that writes into a fixed-size byte buffer. encodeBit, the
 * bit-tree methods and encodeDirectBits narrow range and low. Whenever the top byte of range
 * becomes zero they shift range left by 8 and call shiftLow, which emits bytes and handles carries
 * through cache and cacheSize. The static price methods estimate the cost of symbols from a
 * precomputed table without encoding anything. Call flush after the last symbol, then writeTo;
 * reset allows the encoder to be reused.
 */
package TelveTra;

import java.io.IOException;
import java.io.OutputStream;

public final class RangeEncoder2 extends RangeCoderBase {
    /**
     * Renormalization is triggered once range drops below 2^24, that is when its top 8 bits are
     * all zero.
     */
    private static final int TOP_MASK = ~((1 << 24) - 1);

    private final byte[] buffer;
    private int pos;

    private int range;
    private long low;
    private int cacheSize;
    /**
     * A carry out of low can still increment this byte, so it is held back; cacheSize counts it
     * together with any pending 0xFF bytes behind it.
     */
    private byte cache;

    public RangeEncoder2(int bufferSize) {
        buffer = new byte[bufferSize];

        reset();
    }

    public void reset() {
        low = 0;
        range = 0xFFFFFFFF;
        cache = 0;
        cacheSize = 0;
        // cacheSize starts at 1 so that the first byte emitted is the initial zero cache byte.
        ++cacheSize;
        pos = 0;
    }

    public int pendingSize() {
        // size of the output once the pending bytes are flushed
        return pos + cacheSize + 5 - 1;
    }

    public int flush() {
        for (int i = 0; i < 5; ++i)
            shiftLow();

        return pos;
    }

    public void writeTo(OutputStream returnStream) throws IOException {
        returnStream.write(buffer, 0, pos);
    }

    private void shiftLow() {
        int highBits = (int) (low >>> 32);

        // Bytes are emitted only when a carry has arrived (highBits is 1, which increments cache
        // and turns every pending 0xFF into 0x00) or when low's top byte is below 0xFF so no later
        // carry can reach them; otherwise the 0xFF is deferred by growing cacheSize.
        if (highBits != 0 || low < 0xFF000000L) {
            int temp = cache;
            do {
                buffer[pos++] = (byte) (temp + highBits);
                temp = 0xFF;
            } while (--cacheSize != 0);

            cache = (byte) (low >>> 24);
        }

        ++cacheSize;
        // Bits 24 to 31 have just moved into cache, so only the low 24 bits are kept before
        // shifting.
        low = (low & 0x00FFFFFF) << 8;
    }

    public void encodeBit(short[] probs, int index, int symbol) {
        int prob = probs[index];
        // Probabilities are 11-bit values out of 2048, and bound is symbol 0's share of range;
        // each update moves the probability 1/32 of the way toward the bit that was coded.
        int bound = (range >>> 11) * prob;
        if (symbol == 0) {
            range = bound;
            probs[index] = (short) (prob + ((2048 - prob) >>> 5));
        } else {
            // Masking adds bound to low as an unsigned value, so a carry can reach bit 32 for
            // shiftLow to pick up.
            low += bound & 0xFFFFFFFFL;
            range -= bound;
            probs[index] = (short) (prob - (prob >>> 5));
        }
        if ((range & TOP_MASK) == 0) {
            range <<= 8;
            shiftLow();
        }
    }

    private static final int[] priceTable;

    static {
        priceTable = new int[128];
        // Each table entry covers 16 probabilities, using the midpoint i; four squarings that
        // count the normalizing shifts yield a fixed-point logarithm of i.
        for (int i = 8; i < 2048;
             i += 16) {
            int w = i;
            int bitCount = 0;
            for (int j = 0; j < 4; j++) {
                w *= w;
                bitCount <<= 1;
                while ((w & ~((1 << 16) - 1)) != 0) {
                    w >>>= 1;
                    bitCount++;
                }
            }
            priceTable[i >> 4] =
                    (161 - bitCount);
        }
    }

    public static int getPrice(int prob, int symbol) {
        assert symbol == 0 || symbol == 1;
        // XOR with 2047 flips the probability for symbol 1, and the shift by 4 selects the bucket
        // of 16.
        return priceTable[(prob ^ (-symbol &
                2047)) >>> 4];
    }

    public static int priceIndex(int index) {
        return index << 4;
    }

    /**
     * probs.length must be a power of two; bits go most significant first, and encodeBit receives
     * the masked bit (for example 4), which it treats as 1 because it is nonzero.
     */
    public void encodeBitTree(short[] probs, int symbol) {
        int nodeIndex = 1;
        int bitIndex = probs.length;
        do {
            bitIndex >>>= 1;
            int bit = symbol & bitIndex;
            encodeBit(probs, nodeIndex, bit);
            nodeIndex <<= 1;
            if (bit != 0)
                nodeIndex |= 1;
        } while (bitIndex != 1);
    }

    public static int getTreePrice(short[] probs, int symbol) {
        int price = 0;
        // The OR sets a sentinel bit above the symbol, and the loop ends when only that bit
        // remains; with length 8 and symbol 5 this gives 13, which prices bits 1, 0 and 1 at nodes
        // 6, 3 and 1.
        symbol |= probs.length;
        do {
            int bit = symbol & 1;
            symbol >>>= 1;
            price += getPrice(probs[symbol], bit);
        } while (symbol != 1);

        return price;
    }

    public void encodeReverseBitTree(short[] probs, int symbol) {
        int nodeIndex = 1;
        // Same sentinel trick as getTreePrice, but the bits are sent least significant first and
        // the node index is built from the root down.
        symbol |= probs.length;
        do {
            int bit = symbol & 1;
            symbol >>>= 1;
            encodeBit(probs, nodeIndex, bit);
            nodeIndex = (nodeIndex << 1) | bit;
        } while (symbol != 1);
    }

    public static int getReverseTreePrice(short[] probs, int symbol) {
        int price = 0;
        int nodeIndex = 1;
        symbol |= probs.length;
        do {
            int bit = symbol & 1;
            symbol >>>= 1;
            price += getPrice(probs[nodeIndex], bit);
            nodeIndex = (nodeIndex << 1) | bit;
        } while (symbol != 1);

        return price;
    }

    public void encodeDirectBits(int value, int numTotalBits) {
        do {
            range >>>= 1;
            // Negating the bit gives a mask of all ones or zero, so low grows by the halved range
            // only when the bit is 1.
            low += range & (0 - ((value >>> --numTotalBits) & 1));
            if ((range & TOP_MASK) == 0) {
                range <<= 8;
                shiftLow();
            }
        } while (numTotalBits != 0);
    }

}
