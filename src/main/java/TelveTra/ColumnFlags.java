package TelveTra;

/**
 * How a database treats identifiers: the case it stores unquoted names in, whether it keeps mixed
 * case, and how names are quoted. The five flags, in order: stores lower case, stores upper case,
 * stores mixed case, supports mixed case, quotes identifiers.
 */
public class ColumnFlags
{
	private boolean storesLowerCase;
	private boolean storesUpperCase;
	private boolean storesMixedCase;
	private boolean supportsMixedCase = true;
	/**
	 * By default names are quoted with double quotes, and with mixed case supported
	 * ColumnNameMapper leaves names as they are.
	 */
	private boolean quoteIdentifiers = true;
	private String openQuote = "\"";
	private String closeQuote = "\"";

	public void setStoresLowerCase(boolean value)
	{
		storesLowerCase = value;
	}

	public void setStoresUpperCase(boolean value)
	{
		storesUpperCase = value;
	}

	public void setStoresMixedCase(boolean value)
	{
		storesMixedCase = value;
	}

	public void setSupportsMixedCase(boolean value)
	{
		supportsMixedCase = value;
	}

	/** Quoting off writes names as they are; open and close are the quote marks, as "[" and "]". */
	public void setQuoting(boolean enabled, String open, String close)
	{
		quoteIdentifiers = enabled;
		openQuote = open;
		closeQuote = close;
	}

	/**
	 * The flags are read through these positional names; see the class comment for their order.
	 */
	public boolean firstFlag()
	{
		return storesLowerCase;
	}

	public boolean secondFlag()
	{
		return storesUpperCase;
	}

	public boolean thirdFlag()
	{
		return storesMixedCase;
	}

	public boolean fourthFlag()
	{
		return supportsMixedCase;
	}

	public boolean fifthFlag()
	{
		return quoteIdentifiers;
	}

	public boolean shouldQuote()
	{
		return fifthFlag();
	}

	/** The name in quote marks, a close mark inside it doubled; as it is when quoting is off. */
	public String quote(String name)
	{
		// A null name stays null.
		if (!quoteIdentifiers || name == null)
			return name;
		// With "[" and "]", the name a]b becomes [a]]b].
		return openQuote + name.replace(closeQuote, closeQuote + closeQuote) + closeQuote;
	}
}
