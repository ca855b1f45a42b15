/*
 * Callback contract that receives data one block at a time: null flags, block sizes, string
 * values, and binary ranges given by offset and length.
 */
package TelveTra;

public interface DataListener {

    void writeNullFlags(int blockSize, boolean[] nulls);

    void writeBlock(int blockSize);

    void writeStringValues(String stringName, int lenName, int numAttrs, String attrName, boolean[] nulls);

    void writeStrings(String[] strings, boolean[] nulls);

    void writeBinary(byte[] data, String binaryName, long offset, int length);

}
