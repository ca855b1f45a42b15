package TelveTra;

/**
 * A mask generation function's AlgorithmIdentifier: MGF1 by default, whose parameters are the
 * AlgorithmIdentifier of its hash (SHA-1 by default).
 */
class MaskGenAlgorithm extends AlgorithmId
{
	AlgorithmId hashAlgorithm = new AlgorithmId();

	public MaskGenAlgorithm()
	{
		algorithm.value = "1.2.840.113549.1.1.8";
		hashAlgorithm.algorithm.value = "1.3.14.3.2.26";
		parameters = hashAlgorithm;
	}

	@Override
	protected FrameBase newParameters()
	{
		// Parsed parameters replace the SHA-1 default, so hashAlgorithm always holds the hash that
		// was read.
		hashAlgorithm = new AlgorithmId();
		return hashAlgorithm;
	}
}
