/*
 * Maps each PackedValueBuffer method onto its one-bit unpacker counterpart through default
 * methods, so an implementor supplies only getValueCount, getValue and unpack8Values.
 */
package TelveTra;

/**
 * PackedValueBuffer under the names of the one-bit unpacker.
 */
interface ValuesDecoder extends PackedValueBuffer
{
	int getValueCount();

	int getValue(int index);

	void unpack8Values(byte[] in, int offset, int valueCount);

	@Override
	default int length()
	{
		return getValueCount();
	}

	@Override
	default int get(int index)
	{
		return getValue(index);
	}

	@Override
	default void unpack(byte[] data, int position, int count)
	{
		unpack8Values(data, position, count);
	}
}
