package TelveTra;

/**
 * AlgorithmIdentifier: a SEQUENCE of an OBJECT IDENTIFIER (its dotted form in algorithm.value)
 * and optional parameters of any type (null when absent).
 */
class AlgorithmId extends FrameBase
{
	FrameBase algorithm = new BaseCodec(6);

	FrameBase parameters = null;

	public AlgorithmId()
	{
		tag = 48;
	}

	/** The element that decodes the parameters. */
	protected FrameBase newParameters()
	{
		return new BaseCodec();
	}

	@Override
	protected int decodeBytes(byte[] data, int offset)
	{
		// When the identifier is incomplete, the offset reached is returned without reading
		// further.
		offset = algorithm.decode(data, offset);
		if (!algorithm.complete)
		{
			return offset;
		}
		// Cleared first, so a reused element never keeps the previous parameters.
		parameters = null;
		// Parameters are read only when bytes remain after the identifier.
		if (offset < data.length)
		{
			FrameBase read = newParameters();
			offset = read.decode(data, offset);
			if (!read.complete)
			{
				return offset;
			}
			parameters = read;
		}
		return completeParse(data, offset);
	}

	@Override
	protected void writeElement(BinaryWriter writer)
	{
		// The fields are encoded on their own first, so the outer tag can wrap their whole
		// content.
		BinaryWriter fields = new BinaryWriter();
		algorithm.encode(fields);
		if (parameters != null)
		{
			parameters.encode(fields);
		}
		fields.wrap(tag);
		writer.write(fields.toByteArray());
	}
}
