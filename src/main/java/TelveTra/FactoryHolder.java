package TelveTra;

/**
 * Holds the factory of the bit packers the delta encoder uses.
 */
public class FactoryHolder {

    /** Makes a packer for a bit width (0 to 64). */
    public static class DocumentModelFactory {
        public BitPacker newPacker(int bitWidth) {
            if (bitWidth < 0 || bitWidth > 64) {
                throw new IllegalArgumentException("Bit width " + bitWidth + " is out of range 0..64");
            }
            return new BitPacker(bitWidth);
        }
    }
}
