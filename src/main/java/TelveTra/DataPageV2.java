package TelveTra;

/**
 * A data page in the first layout (DATA_PAGE): repetition levels, definition levels and values in
 * one decompressed byte run, each part in its own encoding. ColumnValueReader.readDataPageV2 reads
 * this layout.
 */
public class DataPageV2 extends DataPage
{
	private final ByteSequence bytes;
	private final QueryBackend rlEncoding;
	private final QueryBackend dlEncoding;
	private final QueryBackend valueEncoding;

	/**
	 * The bytes come before valueCount here, unlike DataPageV1. One sequence holds levels and
	 * values, each part with its own encoding.
	 */
	public DataPageV2(ByteSequence bytes, int valueCount, QueryBackend rlEncoding, QueryBackend dlEncoding, QueryBackend valueEncoding)
	{
		super(valueCount);
		this.bytes = bytes;
		this.rlEncoding = rlEncoding;
		this.dlEncoding = dlEncoding;
		this.valueEncoding = valueEncoding;
	}

	public ByteSequence getBytes()
	{
		return bytes;
	}

	public QueryBackend getRlEncoding()
	{
		return rlEncoding;
	}

	public QueryBackend getDlEncoding()
	{
		return dlEncoding;
	}

	public QueryBackend getValueEncoding()
	{
		return valueEncoding;
	}
}
