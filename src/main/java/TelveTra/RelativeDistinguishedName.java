package TelveTra;

/**
 * One RelativeDistinguishedName: a SET (tag 49) of attribute type and value pairs, kept as its
 * content octets.
 */
class RelativeDistinguishedName extends BaseCodec
{
	public RelativeDistinguishedName()
	{
		// 49 is 0x31: universal class, constructed, tag number 17 (SET).
		super(49);
	}
}
