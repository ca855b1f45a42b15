package TelveTra;

/**
 * An OBJECT IDENTIFIER (tag 6) held in dotted form in {@link #oid}.
 */
class ObjectIdCodec extends FrameBase
{
	String oid = "";

	public ObjectIdCodec()
	{
		tag = 6;
	}

	@Override
	protected int decodeBytes(byte[] data, int offset)
	{
		int next = super.decodeBytes(data, offset);
		// Copies the decoded text into oid; writing copies it back into value first.
		oid = value;
		return next;
	}

	@Override
	protected void writeElement(BinaryWriter writer)
	{
		value = oid;
		super.writeElement(writer);
	}
}
