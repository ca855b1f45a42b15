package TelveTra;

/**
 * Builds a select item from another one with a different alias.
 */
public final class SelectItemBuilder
{
	private LeafNode source;
	private String alias;

	public SelectItemBuilder from(LeafNode item)
	{
		this.source = item;
		// The item's alias is taken over, so build without alias keeps it.
		this.alias = item.getAlias();
		return this;
	}

	public SelectItemBuilder alias(String alias)
	{
		this.alias = alias;
		return this;
	}

	public LeafNode build()
	{
		// from must come first; without it source is null.
		return source.withAlias(alias);
	}
}
