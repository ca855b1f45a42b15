package TelveTra;

/**
 * Listener for written column values.
 */
public interface WriteEventListener {

    // =========================================================================
    // methods
    // =========================================================================

    /**
     * Reports null flags.
     * @param nullCount the number of nulls.
     * @param nullFlags the null flags.
     */
    void writeNullFlags( int nullCount, boolean[] nullFlags );

    /**
     * Reports a block.
     * @param columnIndex the index of the column.
     */
    void writeBlock( int columnIndex );

    /**
     * Reports string values.
     *
     * @param encoding            the string value.
     * @param idrows              the first number.
     * @param unscaledByteLength  the second number.
     * @param storeMethod         the second string.
     * @param nullFlags           the null flags.
     */
    void writeStringValues( String encoding, int idrows,
      int unscaledByteLength, String storeMethod,
      boolean[] nullFlags );

    /**
     * Reports string values.
     *
     * @param value     the values.
     * @param nullFlags the null flags.
     */
    void writeStrings( String[] value, boolean[] nullFlags );

    /**
     * Reports a binary value.
     *
     * @param val      the data.
     * @param charset  the charset name.
     * @param posdata  the position.
     * @param len      the length.
     */
    void writeBinary( byte[] val, String charset,
      long posdata, int len);
}
