package TelveTra;

/**
 * Chooses the element that decodes the value of a PKCS#12 bag; every bag value is a SEQUENCE,
 * kept as its content octets.
 */
class AdapterBase
{
	FrameBase createElement()
	{
		// Every bag value gets this element, whatever the bag type.
		return new BaseCodec(48);
	}
}
