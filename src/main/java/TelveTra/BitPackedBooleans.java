/*
 * Stores decoded booleans in an array sized by allocate, which must run before unpacking;
 * unpack8Values spreads the eight bits of one byte, lowest bit first, into consecutive slots, and
 * getValue reports each slot as 1 or 0.
 */
package TelveTra;

/**
 * decodes booleans packed in a byte.
 * 
 *
 */
public class BitPackedBooleans implements ValuesDecoder {

	private boolean[] values;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getValueCount() {
		return values.length;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getValue(int index) {
		return (values[index]) ? 1 : 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void allocate(int valueCount) {
		values = new boolean[valueCount];
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void unpack8Values(byte[] in, int offset, int valueCount) {
		// valueCount acts as the starting slot here: bit k of in[offset] lands at index valueCount
		// + k.
		values[0 + valueCount] = ((in[offset] & 1) == 1);
		values[1 + valueCount] = ((in[offset] >> 1 & 1) == 1);
		values[2 + valueCount] = ((in[offset] >> 2 & 1) == 1);
		values[3 + valueCount] = ((in[offset] >> 3 & 1) == 1);
		values[4 + valueCount] = ((in[offset] >> 4 & 1) == 1);
		values[5 + valueCount] = ((in[offset] >> 5 & 1) == 1);
		values[6 + valueCount] = ((in[offset] >> 6 & 1) == 1);
		values[7 + valueCount] = ((in[offset] >> 7 & 1) == 1);
	}
}
