package TelveTra;

/**
 * An INTEGER (tag 2); its value is the decimal text of the number.
 */
class ArchiveColumn extends FrameBase
{
	/** The number of content octets of the last decoded value. */
	int dataLength;

	public ArchiveColumn()
	{
		tag = 2;
	}

	@Override
	protected int decodeBytes(byte[] data, int offset)
	{
		// Counts every octet from offset to the end of the array.
		dataLength = data.length - offset;
		return decodeBlob(data, offset);
	}

	/**
	 * Subclasses can override this to read the content octets.
	 */
	protected int decodeBlob(byte[] data, int dataPos)
	{
		return super.decodeBytes(data, dataPos);
	}
}
