package TelveTra;

import java.util.ArrayList;

/**
 * The message type: the root group of a file's schema, and its columns in schema order.
 */
public class DictionaryPageIndex extends GroupType
{
	private final ArrayList<ColumnDescriptor2> columns = new ArrayList<ColumnDescriptor2>();

	public DictionaryPageIndex(String name, ArrayList<DictionaryEntry> entries)
	{
		// The root's own repetition adds no level: collect starts at 0, 0 and counts only the
		// children.
		super(name, REPEATED, null, entries);
		collect(this, new String[0], 0, 0);
	}

	private void collect(GroupType group, String[] path, int r, int d)
	{
		for (DictionaryEntry entry : group.entries)
		{
			// A new path array per child, so siblings never share one.
			String[] childPath = new String[path.length + 1];
			System.arraycopy(path, 0, childPath, 0, path.length);
			childPath[path.length] = entry.getName();
			// Each REPEATED step adds a repetition level and each non-REQUIRED one a definition
			// level: an OPTIONAL group holding a REPEATED column gives r 1, d 2.
			int childR = entry.hasRepetition(REPEATED) ? r + 1 : r;
			int childD = entry.hasRepetition(REQUIRED) ? d : d + 1;
			if (entry instanceof GroupType)
				collect((GroupType) entry, childPath, childR, childD);
			else
				columns.add(new ColumnDescriptor2(childPath, (FieldSpec) entry, childR, childD));
		}
	}

	/** The leaf columns with their levels, in schema order. */
	public ArrayList<ColumnDescriptor2> getColumns()
	{
		// The list itself, not a copy.
		return columns;
	}
}
