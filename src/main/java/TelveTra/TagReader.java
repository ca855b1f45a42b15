package TelveTra;

/**
 * An explicitly tagged INTEGER, such as a certificate's version under [0]; it is written only
 * once modified, which decoding it also sets.
 */
class TagReader extends FrameBase
{
	Base protocol = new Base();

	boolean modified;

	public TagReader(int tag)
	{
		super(tag);
	}

	@Override
	protected int decodeBytes(byte[] data, int offset)
	{
		int next = protocol.decode(data, offset);
		// An incomplete INTEGER returns the offset unmoved and leaves modified unset.
		if (!protocol.complete)
		{
			return offset;
		}
		// A decoded version counts as modified, so it is written out again.
		modified = true;
		return completeParse(data, next);
	}

	@Override
	protected void writeElement(BinaryWriter writer)
	{
		BinaryWriter inner = new BinaryWriter();
		protocol.encode(inner);
		// The INTEGER's own encoding is wrapped in the explicit tag.
		inner.wrap(tag);
		writer.write(inner.toByteArray());
	}
}
