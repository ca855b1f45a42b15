package TelveTra;

/**
 * An explicitly tagged element: the tag (160 for [0]) wraps one inner element, which an adapter
 * chooses when decoding.
 */
class ExplicitContentCodec extends FrameBase
{
	FrameBase element = new BaseCodec(48);

	private AdapterBase adapter = new SimpleAdapter();

	public ExplicitContentCodec(int tag)
	{
		super(tag);
	}

	/** Decodes the element at the offset, its inner element made by the adapter. */
	public int parseWith(byte[] data, int offset, AdapterBase adapter)
	{
		this.adapter = adapter;
		return decode(data, offset);
	}

	@Override
	protected int decodeBytes(byte[] data, int offset)
	{
		FrameBase inner = adapter.createElement();
		int next = inner.decode(data, offset);
		if (!inner.complete)
		{
			return offset;
		}
		element = inner;
		return completeParse(data, next);
	}

	@Override
	protected void writeElement(BinaryWriter writer)
	{
		BinaryWriter inner = new BinaryWriter();
		element.encode(inner);
		inner.wrap(tag);
		writer.write(inner.toByteArray());
	}
}
