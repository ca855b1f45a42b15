package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * A SET OF or SEQUENCE OF: the content is a run of elements, each decoded by a new element from
 * createElement and kept in {@link #items} in their order.
 */
class Asn1Collection extends FrameBase
{
	/** The tag as the attribute sets name it; they encode with it themselves. */
	int tagNumber;

	/** The elements; never replaced, so subclasses may keep it under another name. */
	final List<Object> items = new ArrayList<>();

	/** The element that decodes the next item of the content. */
	protected FrameBase createElement()
	{
		return new BaseCodec();
	}

	@Override
	protected int decodeContent(byte[] data, int offset)
	{
		// Cleared first, so decoding again does not add to the old items.
		items.clear();
		while (offset < data.length)
		{
			FrameBase item = createElement();
			int next = item.decode(data, offset);
			// An item that cannot complete stops decoding at its own start, without completeParse,
			// and keeps the items decoded before it.
			if (!item.complete)
			{
				return offset;
			}
			items.add(item);
			offset = next;
		}
		return completeParse(data, offset);
	}

	@Override
	public void write(BinaryWriter writer)
	{
		encodeAttributes(writer);
	}

	/** Encodes every item in order and wraps them in this element's tag. */
	public void encodeAttributes(BinaryWriter writer)
	{
		BinaryWriter items = new BinaryWriter();
		for (Object item : this.items)
		{
			// Every item must be a FrameBase; anything else fails with error 222.
			if (!(item instanceof FrameBase))
			{
				throw new ArchiveException(222, "Type validation error in an ASN.1 collection.");
			}
			((FrameBase) item).encode(items);
		}
		items.wrap(tag);
		writer.write(items.toByteArray());
	}
}
