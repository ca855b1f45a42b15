/*
 * Mutable pair of a byte tag and an int value, both zero by default.
 */
package TelveTra;

public class ByteIntPair
{
	public byte tag;
	public int value;

	public ByteIntPair()
	{
		this((byte) 0, 0);
	}

	public ByteIntPair(byte tag, int value)
	{
		this.tag = tag;
		this.value = value;
	}
}
