package TelveTra;

/**
 * A column of an index of a table, as DatabaseMetaData.getIndexInfo lists it.
 */
public class IndexInfo extends MetadataRow
{
	private final String table;
	private final String name;
	private final String column;
	private final int position;
	private final boolean unique;

	/**
	 * One row per column, so an index on several columns gives several rows with the same name.
	 */
	public IndexInfo(String table, String name, String column, int position, boolean unique)
	{
		this.table = table;
		this.name = name;
		this.column = column;
		this.position = position;
		this.unique = unique;
	}

	public String getTable()
	{
		return table;
	}

	public String getName()
	{
		return name;
	}

	public String getColumn()
	{
		return column;
	}

	/** The column's position in the index, from 1. */
	public int getPosition()
	{
		return position;
	}

	public boolean isUnique()
	{
		return unique;
	}
}
