package TelveTra;

/**
 * A dictionary page: its (uncompressed) bytes, value count and encoding.
 */
public class DictionaryPageHeader
{
	private final ByteSequence bytes;
	private final int uncompressedSize;
	private final int valueCount;
	private final QueryBackend encoding;

	public DictionaryPageHeader(ByteSequence bytes, int uncompressedSize, int valueCount, QueryBackend encoding)
	{
		this.bytes = bytes;
		this.uncompressedSize = uncompressedSize;
		this.valueCount = valueCount;
		this.encoding = encoding;
	}

	/** A page whose bytes are not compressed: the uncompressed size is their size. */
	public DictionaryPageHeader(ByteSequence bytes, int valueCount, QueryBackend encoding)
	{
		// The uncompressed size is the bytes' size narrowed to int.
		this(bytes, (int) bytes.size(), valueCount, encoding);
	}

	public ByteSequence getBytes()
	{
		return bytes;
	}

	public int getUncompressedSize()
	{
		return uncompressedSize;
	}

	public int getValueCount()
	{
		return valueCount;
	}

	public QueryBackend getEncoding()
	{
		return encoding;
	}
}
