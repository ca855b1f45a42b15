/*
 * Holds one cached row as an array of column values, with a parallel flag array marking which
 * columns were set, and on read converts a value to the type named by a java.sql.Types code using
 * the provider's encoder.
 */
package TelveTra;

import java.sql.Types;

class ResultSetCacheRow{
    private Object[] values;
    private byte[] flags;
    private ConverterProvider converterProvider;

    /**
     * The array passed in becomes the row's storage without being copied, so later setValue calls
     * also change the caller's array; all flags start at zero, so no column counts as set.
     */
    public ResultSetCacheRow(ConverterProvider converterProvider, Object[] columnCount) {
        this.converterProvider=converterProvider;
        this.values = columnCount;
        this.flags = new byte[columnCount.length];
    }

    /**
     * Indexes are zero-based, and an index out of range gives false rather than an exception.
     */
    public boolean isSet(int index) {
        if (index > -1 && index < this.flags.length)
            return this.flags[index] == 1;
        return false;
    }

    public Object getValue(int index, int sqlType) throws Exception {
        if (index> -1 && index < this.flags.length) {
            Object value = this.values[index];

            // -99 returns the stored value without conversion
            if (value == null || sqlType == -99) {
                return value;
            }

            // The typed zero or null second argument selects which conversion runs; for example,
            // Types.BIGINT passes (long) 0 and asks for a long.
            ValueEncoder encoder = converterProvider.getEncoder();
            switch (sqlType) {
                case Types.TINYINT:
                    return encoder.convert(value, (byte) 0);
                case Types.BIGINT:
                    return encoder.convert(value, (long) 0);
                case Types.INTEGER:
                    return encoder.convert(value, (int) 0);
                case Types.SMALLINT:
                    return encoder.convert(value, (short) 0);
                case Types.FLOAT:
                    return encoder.convert(value, 0.0f);
                case Types.DOUBLE:
                    return encoder.convert(value, 0.0);
                case Types.VARCHAR:
                    return encoder.convert(value, (String) null);
                case Types.BOOLEAN :
                    return encoder.convert(value, false);
                case Types.DATE:
                    return encoder.convert(value, (DateValue) null);
                // Any type code not listed returns the stored value unconverted.
                default:
                    return value;
            }
        }
        // Reached for any index below 0 or at or beyond the column count.
        throw new ProcessingException("ResultSetCacheRow", ErrorMessages2.format("Index out of range: The index must be between 1 and {0}.", index));
    }

    /**
     * An out-of-range index is ignored silently, and a valid write marks the column as set even
     * when the object is null.
     */
    public void setValue(int index, Object object) {
        if (-1 < index && index < this.values.length) {
            this.values[index] = object;
            this.flags[index] = 1;
        }
    }
}
