package TelveTra;

/**
 * Builds, for each row group, the record reader's state table over the row group's column readers.
 */
public class PageReaderFactory
{
	private final DictionaryPageIndex schema;
	private final NamingPolicy tree;

	public PageReaderFactory(DictionaryPageIndex schema) throws Exception
	{
		this.schema = schema;
		// The naming tree is built once from the schema and shared by every row group's builder.
		this.tree = new NamingPolicy(schema);
	}

	public StateTableBuilder createPageReader(RowGroupData rowGroup) throws Exception
	{
		// Each row group gets its own converters over the same schema.
		return new StateTableBuilder(tree, new ConverterFactory(rowGroup, schema));
	}
}
