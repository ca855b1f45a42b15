package TelveTra;

/**
 * Makes the value reader of each column of one row group, by the column's dotted path.
 */
public class ConverterFactory
{
	private final RowGroupData rowGroup;
	private final DictionaryPageIndex schema;

	public ConverterFactory(RowGroupData rowGroup, DictionaryPageIndex schema)
	{
		this.rowGroup = rowGroup;
		this.schema = schema;
	}

	public ColumnValueReader getConverter(String path) throws Exception
	{
		// Paths are matched exactly, case counting; the first matching column is used.
		for (ColumnDescriptor2 column : schema.getColumns())
		{
			if (column.getPathString().equals(path))
			{
				PageReader pages = rowGroup.getPageReader(path);
				// A schema column that has no chunk in the row group is an error, not an empty
				// reader.
				if (pages == null)
					throw new Exception("The row group has no column chunk for " + path);
				return new ColumnValueReader(column, pages, schema);
			}
		}
		throw new Exception("The schema has no column " + path);
	}
}
