package TelveTra;

/**
 * A SEQUENCE whose fields a subclass decodes: before the fields are read, the subclass puts them
 * back to their defaults.
 */
abstract class Asn1Structure extends FrameBase
{
	/** Puts the fields back to their defaults before decoding. */
	protected abstract void initDefaults();

	/** Decodes the fields from the content; ends with completeParse, or marks the element decoded. */
	protected abstract int decodeContents(byte[] data, int offset);

	@Override
	protected int parseContent(byte[] data, int offset)
	{
		// Defaults are set first, so a field missing from this encoding does not keep a value from
		// an earlier decode.
		initDefaults();
		return decodeContents(data, offset);
	}
}
