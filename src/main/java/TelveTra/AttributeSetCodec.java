package TelveTra;

/**
 * The optional bag attributes of a PKCS#12 SafeBag, absent until set present or decoded; the work
 * is Pkcs12AttributeSet's.
 */
class AttributeSetCodec extends Pkcs12AttributeSet
{
	public AttributeSetCodec()
	{
		// Starts absent; only setting it present or decoding makes it present.
		setPresent(false);
	}
}
