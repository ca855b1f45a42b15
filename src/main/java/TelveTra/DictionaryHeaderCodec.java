package TelveTra;

/**
 * The crls of a CMS SignedData: [1] IMPLICIT SET OF revocation lists, each kept as its encoding.
 */
class DictionaryHeaderCodec extends Asn1Collection
{
	public DictionaryHeaderCodec()
	{
		// 161 is 0xA1: context class, constructed, tag number 1.
		tag = 161;
	}
}
