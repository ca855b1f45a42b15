package TelveTra;

/**
 * One leaf column of a schema: its path from the root, its type and its maximum repetition and
 * definition levels.
 */
public class ColumnDescriptor2 implements Comparable<ColumnDescriptor2>
{
	private final String[] path;
	private final FieldSpec type;
	private final int maxRepetitionLevel;
	private final int maxDefinitionLevel;

	public ColumnDescriptor2(String[] path, FieldSpec type, int maxRepetitionLevel, int maxDefinitionLevel)
	{
		this.path = path;
		this.type = type;
		this.maxRepetitionLevel = maxRepetitionLevel;
		this.maxDefinitionLevel = maxDefinitionLevel;
	}

	/**
	 * This is the descriptor's own array, so changing it changes the name, path string and sort
	 * order.
	 */
	public String[] getPath()
	{
		return path;
	}

	/** The column's own name, the last part of its path. */
	public String getName()
	{
		// The path must have at least one part.
		return path[path.length - 1];
	}

	/** The path joined with dots, as a.b.c. */
	public String getPathString()
	{
		return String.join(".", path);
	}

	public FieldSpec getType()
	{
		return type;
	}

	/** The physical type name: BOOLEAN, INT32, INT64, INT96, FLOAT, DOUBLE, BYTE_ARRAY, FIXED_LEN_BYTE_ARRAY. */
	public String getTypeName()
	{
		return type.getType();
	}

	public int getTypeLength()
	{
		return type.getTypeLength();
	}

	public int getMaxRepetitionLevel()
	{
		return maxRepetitionLevel;
	}

	public int getMaxDefinitionLevel()
	{
		return maxDefinitionLevel;
	}

	/**
	 * How the values are read: the physical type name, with INT32_DATE for dates and
	 * INT64_TIMESTAMP_MICROS or INT64_TIMESTAMP_MILLIS for timestamps.
	 */
	public String getReadType()
	{
		String physical = getTypeName();
		String converted = type.getTypeName();
		// Any other converted type is read by its physical type; INT32 with DECIMAL reads as
		// INT32.
		if ("INT32".equals(physical) && "DATE".equals(converted))
			return "INT32_DATE";
		if ("INT64".equals(physical) && "TIMESTAMP_MICROS".equals(converted))
			return "INT64_TIMESTAMP_MICROS";
		if ("INT64".equals(physical) && "TIMESTAMP_MILLIS".equals(converted))
			return "INT64_TIMESTAMP_MILLIS";
		return physical;
	}

	/** Orders columns by their paths, part by part, so a writer can keep them in a sorted map. */
	@Override
	public int compareTo(ColumnDescriptor2 other)
	{
		// A path that is a prefix of another sorts first: [a] before [a, b], and [a, b] before [a,
		// c].
		int n = Math.min(path.length, other.path.length);
		for (int i = 0; i < n; i++)
		{
			int c = path[i].compareTo(other.path[i]);
			if (c != 0)
				return c;
		}
		return Integer.compare(path.length, other.path.length);
	}

	@Override
	public String toString()
	{
		return "[" + getPathString() + "] " + getTypeName();
	}
}
