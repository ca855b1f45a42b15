package TelveTra;

/**
 * The certificates of a CMS SignedData: [0] IMPLICIT SET OF certificates, each kept as its
 * encoding.
 */
class PageHeaderV2Codec extends Asn1Collection
{
	public PageHeaderV2Codec()
	{
		// 160 is 0xA0: context class, constructed, number 0, the [0] tag.
		tag = 160;
	}
}
