package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the lists of select or value items (Marker2): the items in the order they were added.
 */
class ListBase
{
	protected final List<Marker2> items = new ArrayList<Marker2>();

	public void add(Marker2 item)
	{
		items.add(item);
	}

	public Marker2 get(int index)
	{
		// An index outside the list throws rather than giving null.
		return items.get(index);
	}
}
