package TelveTra;

/**
 * Reads a Binary's content, from its offset to its limit, as a stream.
 */
public class StreamAdapter extends ByteRangeInputStream
{
	public StreamAdapter(Binary source)
	{
		// The length is limit minus offset: offset 4 and limit 10 give 6 bytes.
		super(source, 0, source.limit() - source.getOffset());
	}
}
