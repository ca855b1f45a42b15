package TelveTra;

/**
 * A PKCS#12 attribute: a SEQUENCE of the attribute's OBJECT IDENTIFIER (dotted form in
 * attrId.value) and the SET of its values.
 */
class Pkcs12Attribute extends FrameBase
{
	/**
	 * Tag 6 is the universal OBJECT IDENTIFIER tag.
	 */
	FrameBase attrId = new BaseCodec(6);

	SetOfAttributeValues values = new SetOfAttributeValues();

	public Pkcs12Attribute()
	{
		// 48 is 0x30: the universal SEQUENCE tag with its constructed bit set.
		tag = 48;
	}

	@Override
	protected int decodeBytes(byte[] data, int offset)
	{
		offset = attrId.decode(data, offset);
		// While the identifier is not whole, the values are not read; decoding stops at the offset
		// reached.
		if (!attrId.complete)
		{
			return offset;
		}
		offset = values.decode(data, offset);
		if (!values.complete)
		{
			return offset;
		}
		return completeParse(data, offset);
	}

	@Override
	protected void writeElement(BinaryWriter writer)
	{
		BinaryWriter fields = new BinaryWriter();
		attrId.encode(fields);
		values.encode(fields);
		// Tag and length are added only after both fields are encoded, since the length must be
		// known first.
		fields.wrap(tag);
		writer.write(fields.toByteArray());
	}
}
