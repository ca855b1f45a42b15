package TelveTra;

import java.util.List;

/**
 * A collection whose subclasses name the items elements and make them with newElement.
 */
class AsnCollection extends Asn1Collection
{
	/** The same list as items. */
	final List<Object> elements = items;

	protected BaseCodec newElement()
	{
		return new BaseCodec();
	}

	@Override
	protected FrameBase createElement()
	{
		// Subclasses override newElement and keep the inherited decoding loop.
		return newElement();
	}
}
