package TelveTra;

/**
 * An element of any type kept as its tag and content octets (an ASN.1 ANY).
 */
class BaseCodec extends FrameBase
{
	public BaseCodec()
	{
	}

	public BaseCodec(int tag)
	{
		super(tag);
	}
}
