package TelveTra;

/**
 * Makes the records that writers fill one row at a time.
 */
class RecordFactory
{
	static TelveTra.Record create()
	{
		// A fresh, empty record, not included until setIncluded(true) is called.
		return new TelveTra.Record();
	}
}
