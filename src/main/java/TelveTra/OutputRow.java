package TelveTra;

import java.util.Vector;

/**
 * The current output row of an InputConfig as a writer fills it whole: append takes the row's
 * column names, then the next append takes their values, and each name is set to its value.
 */
class OutputRow
{
	private final TelveTra.Record row;
	private Vector<String> names;

	OutputRow(TelveTra.Record row)
	{
		this.row = row;
	}

	/** Whether the row goes to the output when it is committed. */
	public void setActive(boolean active)
	{
		row.setIncluded(active);
	}

	/** The first call gives the column names, the second their values, in the same order. */
	public void append(Vector<String> items)
	{
		if (names == null)
		{
			names = new Vector<String>(items);
			return;
		}
		for (int i = 0; i < names.size(); i++)
			row.set(names.get(i), i < items.size() ? items.get(i) : null);
		names = null;
	}
}
