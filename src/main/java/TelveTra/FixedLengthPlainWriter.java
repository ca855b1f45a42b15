package TelveTra;

/**
 * PLAIN encoding of FIXED_LEN_BYTE_ARRAY (and INT96) values: the bytes of each value with no
 * length, every value being exactly the column's length.
 */
public class FixedLengthPlainWriter extends PlainValuesWriter {
    private final int length;

    public FixedLengthPlainWriter(int length, int initialCapacity, int pageSize) {
        super(initialCapacity, pageSize);
        this.length = length;
    }

    @Override
    public void writeBinary(ValueBinary value) throws ProcessingException {
        // Any other size is refused because PLAIN writes no length, and values are split by the
        // column's length alone.
        if (value.size() != length) {
            throw new ProcessingException("", "Fixed length byte array value has " + value.size() + " bytes, the column takes " + length + ".");
        }
        out.write(value.getBytes(), 0, length);
    }
}
