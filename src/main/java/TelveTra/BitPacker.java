package TelveTra;

/**
 * Packs groups of eight values of a fixed bit width into bitWidth bytes, the first value in the
 * lowest bits of the first byte, as the RLE/bit-packing hybrid and the delta encodings store them.
 */
public class BitPacker {
    private final int bitWidth;

    public BitPacker(int bitWidth) {
        this.bitWidth = bitWidth;
    }

    /** Packs in[inPos..inPos+7] into out[outPos..outPos+bitWidth-1]; higher bits are dropped. */
    public void pack(long[] in, int inPos, byte[] out, int outPos) {
        // Bits are ORed in below, so the output bytes are cleared first.
        for (int i = 0; i < bitWidth; i++) {
            out[outPos + i] = 0;
        }
        for (int i = 0; i < 8; i++) {
            long value = in[inPos + i];
            int bitPos = i * bitWidth;
            int done = 0;
            while (done < bitWidth) {
                int at = bitPos + done;
                int shift = at & 7;
                // take never crosses a byte boundary: at width 3, the third value (bits 6 to 8)
                // puts 2 bits in byte 0 and 1 bit in byte 1.
                int take = Math.min(8 - shift, bitWidth - done);
                int bitsOut = (int) ((value >>> done) & ((1 << take) - 1));
                out[outPos + (at >> 3)] |= (byte) (bitsOut << shift);
                done += take;
            }
        }
    }
}
