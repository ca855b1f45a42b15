package TelveTra;

/**
 * A data page in the second layout (DATA_PAGE_V2): the repetition and definition levels apart and
 * never compressed, in the RLE/bit-packed hybrid without a length, then the values.
 * ColumnValueReader.readDataPageV1 reads this layout.
 */
public class DataPageV1 extends DataPage
{
	private final ByteSequence repetitionLevels;
	private final ByteSequence definitionLevels;
	private final QueryBackend dataEncoding;
	private final ByteSequence data;

	/**
	 * valueCount comes first here; DataPageV2 takes its bytes first. Levels and values are held as
	 * separate sequences.
	 */
	public DataPageV1(int valueCount, ByteSequence repetitionLevels, ByteSequence definitionLevels, QueryBackend dataEncoding, ByteSequence data)
	{
		super(valueCount);
		this.repetitionLevels = repetitionLevels;
		this.definitionLevels = definitionLevels;
		this.dataEncoding = dataEncoding;
		this.data = data;
	}

	public ByteSequence getRepetitionLevels()
	{
		return repetitionLevels;
	}

	public ByteSequence getDefinitionLevels()
	{
		return definitionLevels;
	}

	public QueryBackend getDataEncoding()
	{
		return dataEncoding;
	}

	public ByteSequence getData()
	{
		return data;
	}
}
