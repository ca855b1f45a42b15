package TelveTra;

/**
 * A data checksum algorithm.
 */
interface Checksum {

    /**
     * Update the checksum with the given data.
     */
    void update(byte[] buffer, int offset, int count);

    /**
     * Return the checksum value.
     */
    long getValue();
}
