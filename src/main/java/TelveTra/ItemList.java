/*
 * Reads list items as Marker2, so a stored item of any other type fails the cast.
 */
package TelveTra;

class ItemList extends ListBase
{
	public Marker2 getItem(int index)
	{
		return (Marker2)items.get(index);
	}
};
