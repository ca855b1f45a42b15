package TelveTra;

import java.util.List;

/**
 * A table as its metadata script describes it: its columns and the properties of its resource
 * (as other:uri, the file it reads).
 */
public class TableMetadata
{
	private final List<ColumnInfo2> columns;

	private final Record properties;

	public TableMetadata(List<ColumnInfo2> columns, Record properties)
	{
		this.columns = columns;
		this.properties = properties;
	}

	public List<ColumnInfo2> getColumns()
	{
		return columns;
	}

	/** The path of a nested column up to its last '.', "" for a top-level column or none. */
	public String getPrefix(int index)
	{
		// An index past the end gives "" rather than throwing; a negative index still reaches get.
		if (index >= columns.size())
		{
			return "";
		}
		String name = columns.get(index).getName();
		// Only the last '.' splits: "a.b.c" gives "a.b", and "c" gives "".
		return name.lastIndexOf('.') < 0 ? "" : name.substring(0, name.lastIndexOf('.'));
	}

	public String getProperty(String name)
	{
		return properties.get(name);
	}
}
