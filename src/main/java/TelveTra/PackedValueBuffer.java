package TelveTra;

/**
 * Unpacks one group of eight bit-packed values (as the RLE/bit-packed hybrid stores them) and
 * hands them out by position.
 */
interface PackedValueBuffer
{
	/** Makes room for size slots. */
	void allocate(int size);

	int length();

	/** Unpacks the eight values whose bytes start at position, into the slots from count. */
	void unpack(byte[] data, int position, int count);

	/**
	 * Index counts slots as unpack's count does, after allocate made room for them.
	 */
	int get(int index);
}
