package TelveTra;

/**
 * A table of the table listing, as the metadata calls name it.
 */
class XTable extends ResourceInfo
{
	public XTable(TelveTra.Record row)
	{
		super(row);
	}

	/**
	 * The value of the named property, as ResourceInfo keeps it.
	 */
	public String getValue(String name)
	{
		return getProperty(name);
	}
}
