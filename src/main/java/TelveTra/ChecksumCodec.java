package TelveTra;

/**
 * The signerInfos of a CMS SignedData: a SET of SignerInfo, each kept as its encoding.
 */
class ChecksumCodec extends Asn1Collection
{
	public ChecksumCodec()
	{
		// 49 is 0x31, the DER tag of a constructed SET.
		tag = 49;
	}
}
