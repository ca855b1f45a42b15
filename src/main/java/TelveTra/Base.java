package TelveTra;

import java.math.BigInteger;

/**
 * A small INTEGER such as a version or an iteration count, held as an int.
 */
class Base extends ArchiveColumn
{
	int number;

	@Override
	protected int decodeBlob(byte[] data, int dataPos)
	{
		int next = super.decodeBlob(data, dataPos);
		// An empty value gives 0; a value outside int range throws ArithmeticException.
		number = value.isEmpty() ? 0 : new BigInteger(value).intValueExact();
		return next;
	}

	@Override
	protected void writeElement(BinaryWriter writer)
	{
		// number is what gets written, whatever value held before.
		value = Integer.toString(number);
		super.writeElement(writer);
	}
}
