package TelveTra;

/**
 * The digestAlgorithms of a CMS SignedData: a SET of AlgorithmIdentifier.
 */
class DataHeaderCodec extends Asn1Collection
{
	public DataHeaderCodec()
	{
		// 49 is 0x31, the DER tag of a constructed SET.
		tag = 49;
	}

	@Override
	protected FrameBase createElement()
	{
		// Every member of the set is decoded as an AlgorithmIdentifier.
		return new AlgorithmId();
	}
}
