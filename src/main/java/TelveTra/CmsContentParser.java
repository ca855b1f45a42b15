package TelveTra;

/**
 * A CMS EncapsulatedContentInfo: a SEQUENCE of the content type (id-data by default, dotted form
 * in contentType.value) and, unless the content is detached (null), the content as an OCTET
 * STRING under [0].
 */
class CmsContentParser extends FrameBase
{
	/**
	 * The content type is encoded before the optional [0] element and decoded first, as the
	 * SEQUENCE order requires. Its default is id-data.
	 */
	FrameBase contentType = new BaseCodec(6);

	byte[] data = null;

	public CmsContentParser()
	{
		tag = 48;
		contentType.value = "1.2.840.113549.1.7.1";
	}

	/** Encapsulates the content the source supplies. */
	public CmsContentParser(ContentSource source)
	{
		this();
		data = source.getContent();
	}

	@Override
	protected int decodeBytes(byte[] input, int offset)
	{
		offset = contentType.decode(input, offset);
		if (!contentType.complete)
		{
			return offset;
		}
		// Cleared before the optional part, so a SEQUENCE that ends after the content type decodes
		// as detached content (data null).
		data = null;
		if (offset < input.length)
		{
			FrameBase explicit = new BaseCodec(160);
			int next = explicit.decode(input, offset);
			if (!explicit.complete)
			{
				// Returns the offset before [0], so an incomplete element leaves nothing past the
				// content type consumed.
				return offset;
			}
			FrameBase octets = new BaseCodec(4);
			// The OCTET STRING is read from the [0] body. next, the end of [0], is where parsing
			// continues.
			octets.decode(explicit.content);
			if (!octets.complete)
			{
				return offset;
			}
			data = octets.content;
			offset = next;
		}
		return completeParse(input, offset);
	}

	@Override
	protected void writeElement(BinaryWriter writer)
	{
		BinaryWriter fields = new BinaryWriter();
		contentType.encode(fields);
		if (data != null)
		{
			// Leaving out [0] entirely when data is null is what marks the content as detached.
			fields.write(BinaryWriter.element(160, BinaryWriter.element(4, data)));
		}
		fields.wrap(tag);
		writer.write(fields.toByteArray());
	}
}
