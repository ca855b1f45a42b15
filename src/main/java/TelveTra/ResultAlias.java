package TelveTra;

/**
 * The name a statement's result is cached under, and whether its * has been expanded yet.
 */
public class ResultAlias
{
	private final String name;

	/**
	 * Starts false, so a new alias still has its * to expand.
	 */
	private boolean expanded;

	public ResultAlias(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}
}
