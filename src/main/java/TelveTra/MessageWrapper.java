package TelveTra;

/**
 * A Record over a script item: the item's attributes as columns and first values, and the item
 * itself for the values a Record cannot hold.
 */
class MessageWrapper extends TelveTra.Record
{
	private final ParameterMap item;
	private boolean queued;

	public MessageWrapper(ParameterMap item)
	{
		this(item, true);
	}

	public MessageWrapper(ParameterMap item, boolean included)
	{
		// A null item becomes an empty map, so getRowData never returns null.
		this.item = item == null ? new ParameterMap() : item;
		reset(this.item.toRecord());
		setIncluded(included);
	}

	/** The item behind the record. */
	public ParameterMap getRowData()
	{
		return item;
	}

	/** The record of the item's values, in column order (the wrapper itself). */
	public TelveTra.Record getMessage()
	{
		// Returns the wrapper itself, so a change made through it changes this record.
		return this;
	}

	/** Whether the record has been put in an output queue. */
	public void setQueued(boolean queued)
	{
		this.queued = queued;
	}

	public boolean isQueued()
	{
		return queued;
	}

	/** Whether the record has named columns to find values by. */
	public boolean hasIndex()
	{
		return !getColumns().isEmpty();
	}

	/** The position of each column by its name in lower case (the first of a repeated name). */
	public java.util.HashMap<String, Integer> getIndex()
	{
		// A new map is built on every call.
		java.util.HashMap<String, Integer> index = new java.util.HashMap<String, Integer>();
		for (int i = 0; i < getColumns().size(); i++)
			index.putIfAbsent(getColumns().get(i).toLowerCase(), i);
		return index;
	}
}
