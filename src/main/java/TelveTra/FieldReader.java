/*
 * Reads consecutive fixed-width fields from a Binary. bind sets the source and an absolute start
 * position, which is the given offset plus the source's own offset. Each read then takes the next
 * width bytes and advances the position by width. Fields can come back as raw ValueBinary slices,
 * as UTF-8 strings, or as scaled decimals rendered as text.
 */
package TelveTra;

import java.math.BigInteger;
import java.nio.charset.Charset;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class FieldReader extends BaseFieldReader {
    private Binary source;
    private int offset;
    private final int width;

    public FieldReader(int width) {
        this.width = width;
    }

    @Override
    public int length() {
        throw new NotImplementedException();
    }

    @Override
    public ValueBinary readNext() throws Exception {
        try {
            int bound1 = offset;
            offset += width;
            return ValueBinary.create(source, bound1, width);

        } catch (RuntimeException e) {
            // A RuntimeException from slicing becomes a checked Exception that keeps the original
            // as its cause; by this point the position has already moved past the field.
            throw new Exception("could not read bytes at offset " + offset, e);
        }
    }

    @Override
    public String readString() {
        int bound1 = offset;
        offset += width;
        String result = source.decode(bound1, width, Charset.forName("UTF-8"));
        return result;
    }

    public String readDecimal(DictionaryEntry mask) {
        int bound1 = offset;
        offset += width;
        FieldSpec decimalFormat = (FieldSpec)mask;
        int fractionDigits = decimalFormat.getLogicalType().getScale();

        // For a scale of -1 the position is rewound to the field start and the same width bytes
        // are returned through readString as UTF-8 text.
        if (fractionDigits == -1) {
            offset = bound1;
            return readString();
        }

        BigInteger divisor = new BigInteger(StringUtils2.format((long)Math.pow(10, fractionDigits)));

        // the bytes hold the unscaled value as a big-endian two's complement integer
        byte[] bytes = source.getBytes(bound1, offset);
        BigInteger bigint = new BigInteger(bytes);
        // Example: width 2 holding 0x04 0xD2 (1234) with scale 2 gives divisor 100, quotient 12,
        // remainder 34 and fraction 0.34, so the result is formatted from 12.34. Negative values
        // keep their sign in both parts: -1234 gives -12 and -34, so -12.34.
        BigInteger[] divRem = bigint.divideAndRemainder(divisor);

        double fraction = divRem[1].longValue() / (double)divisor.longValue();
        return StringUtils2.format(divRem[0].longValue() + fraction);
    }

    @Override
    public void bind(int fieldCount, Binary source, int offset) {
        this.source = source;
        this.offset = offset + source.getOffset();
    }
}
