package TelveTra;

/**
 * The inflater ContentDecoder uses in streaming mode: raw deflate fed piece by piece.
 */
class RawInflater extends Inflater2
{
	RawInflater()
	{
		// Holds the same state as a plain Inflater2; only the type differs.
		super();
	}
}
