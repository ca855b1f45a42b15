package TelveTra;

import java.util.Vector;

/**
 * The current output row of an InputConfig as a writer fills it whole: append takes the row's
 * column names, then the next append takes their values; commitRow then emits the row they make.
 */
class OutputRow
{
	private final TelveTra.Record current;
	private Vector<String> names;
	private Vector<String> values;

	OutputRow(TelveTra.Record current)
	{
		this.current = current;
	}

	/** Whether the row goes to the output when it is committed. */
	public void setActive(boolean active)
	{
		current.setIncluded(active);
	}

	/** The first call gives the column names, the second their values, in the same order. */
	public void append(Vector<String> items)
	{
		// A call starts a new names list when none is pending or a full pair is already there, so
		// a third call drops the earlier pair and begins again.
		if (names == null || values != null)
		{
			names = items;
			values = null;
			return;
		}
		values = items;
	}

	/** The row the given names and values make, and forgets them; null where none were given. */
	TelveTra.Record take()
	{
		if (values == null)
			return null;
		TelveTra.Record row = new TelveTra.Record(names, values);
		// The row takes the included flag current has at commit, not the one it had at append.
		row.setIncluded(current.isIncluded());
		names = null;
		values = null;
		return row;
	}
}
