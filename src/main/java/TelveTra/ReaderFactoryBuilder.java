package TelveTra;

/**
 * Makes the record reader factory of a file's schema.
 */
public class ReaderFactoryBuilder
{
	public PageReaderFactory build(DictionaryPageIndex schema) throws Exception
	{
		// A new factory is made on each call; nothing is kept between builds.
		return new PageReaderFactory(schema);
	}
}
