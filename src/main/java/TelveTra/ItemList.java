package TelveTra;

class ItemList extends ListBase
{
	public ListItem getItem(int index)
	{
		return (ListItem)items.get(index);
	}
};
