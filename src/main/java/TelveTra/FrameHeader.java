package TelveTra;

/**
 * An OCTET STRING (tag 4), such as the salt ahead of an iteration count.
 */
class FrameHeader extends BaseCodec
{
	public FrameHeader()
	{
		// 4 is the universal tag number of OCTET STRING.
		super(4);
	}
}
